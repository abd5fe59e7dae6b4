/*
 * Builds one report line from FriendsAPI for a player and a side label; ProxyExt and ServerExt
 * print it. The lists show sorted names. Each friend and request is then looked up again by UUID
 * and by name, and the line records whether the two lookups agree.
 */
package ext;

import de.ZenreVo.Friends.Caching.Frienddata.Friend;
import de.ZenreVo.Friends.Caching.FriendsAPI;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.Friends.Caching.UserCache;

import java.util.List;
import java.util.UUID;

/** One line with FriendsAPI's answers for a player, printed by the test extensions. */
public class Report {

	public static String of(String side, UUID u) {
		List<Friend> friends = FriendsAPI.getFriends(u);
		List<Request> requests = FriendsAPI.getRequests(u);
		Options o = FriendsAPI.getOptions(u);
		// Options print as offline/receiveMSG/receiveRequests/allowJumping, in that order.
		String line = "api " + side + " friends=" + names(friends) + " online=" + names(FriendsAPI.getOnlineFriends(u))
				+ " offline=" + names(FriendsAPI.getOfflineFriends(u)) + " favourites=" + names(FriendsAPI.getFavoriteFriends(u))
				+ " options=" + o.getOffline() + "/" + o.getReceiveMSG() + "/" + o.getReceiveRequests() + "/" + o.getAllowJumping()
				+ " requests=" + names(requests);
		// Adds friend:name=uuid, where the name comes from the lookup by UUID and the UUID from
		// the lookup by name.
		for (Friend f : friends)
			line += " friend:" + FriendsAPI.getFriend(u, f.getUuid()).getName() + "=" + FriendsAPI.getFriend(u, f.getName()).getUuid();
		for (Request r : requests)
			line += " request:" + FriendsAPI.getRequest(u, r.getUuid()).getName() + "=" + FriendsAPI.getRequest(u, r.getName()).getUuid();
		return line;
	}

	/**
	 * Sorting keeps the line independent of the order the API returns.
	 */
	private static List<String> names(List<? extends UserCache> list) {
		return list.stream().map(UserCache::getName).sorted().toList();
	}

}
