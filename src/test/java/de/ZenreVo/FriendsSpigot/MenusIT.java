/*
 * Drives the server's friends menus over one shared NetworkHarness: players click slots and type
 * into anvils, and each test waits for menu titles, slot lines, plugin messages and database rows.
 * join grants the nodes, connects the player and opens then closes the menu, so the player's data
 * has loaded before the test goes on. open retries because the menu appears only once that data is
 * there. Database writes are asynchronous, so poll rechecks a query for up to about five seconds
 * before asserting.
 */
package de.ZenreVo.FriendsSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ZenreVo.NetworkHarness;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's friends menus, each job with its own players on one network.
 */
class MenusIT {

	private static NetworkHarness net;

	@BeforeAll
	static void start() throws Exception {
		net = new NetworkHarness();
	}

	@AfterAll
	static void stop() throws Exception {
		net.close();
	}

	/** Players with every friends, party and option node, whose data has loaded on the server. */
	private static void join(String... names) throws Exception {
		for (String name : names) {
			for (String node : new String[] { "Friends.FriendLimit.*", "Friends.Commands.*", "Party.Commands.*", "Friends.Commands.Status.Set",
					"Friends.Commands.Options.Messages", "Friends.Commands.Options.Requests" }) {
				net.send("perm " + name + " " + node);
			}
			net.send("join " + name);
			open(name);
			net.send(name + " /friendsgui close");
		}
	}

	/** Opens the friends menu, once the player's data is there. */
	private static void open(String name) throws Exception {
		// Up to 21 tries with a one-second wait each; the 21st failure (i == 20) is rethrown.
		for (int i = 0;; i++) {
			net.send(name + " /friendsgui");
			try {
				net.await("[" + name + "] menu \"Friends - Page 1\" (54)", 1);
				return;
			} catch (AssertionError notYet) {
				if (i == 20) throw notYet;
			}
		}
	}

	private static void befriend(String a, String b) throws Exception {
		net.send(a + " /friends add " + b);
		net.send(b + " /friends accept " + a);
		net.await("[" + b + "] [Friends] You are now friends with " + a + "!", 10);
	}

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Waits for the database to show the rows (written asynchronously). */
	private static void poll(List<Map<String, Object>> expected, String sql, Object... params) throws Exception {
		// Up to 50 checks 100 ms apart; the final assertEquals reports the difference if the rows
		// never matched.
		for (int i = 0; i < 50 && !expected.equals(net.sql(sql, params)); i++) Thread.sleep(100);
		assertEquals(expected, net.sql(sql, params));
	}

	@Test
	void friendsMenuShowsPagesAndSortings() throws Exception {
		// 46 friends: one more than a page holds; P45 is the oldest friendship, P07 the favourite.
		for (int i = 0; i < 46; i++) {
			String friend = String.format("P%02d", i);
			net.sql("insert into friends_playerdata(uuid,name,lastOnline,server,online,maxFriends) values (?,?,0,'',0,0)", uuid(friend), friend);
			net.sql("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party,jumpTPA) values (?,0,1,1,0,'',1,1,0)", uuid(friend));
			// The timestamp is 1000 - i, so P45 has the smallest (955) and is the oldest
			// friendship; only P07 has favorite 1.
			net.sql("insert into friends_frienddata(uuid,uuid2,favorite,timestamp,nickname,canSendMessages) values (?,?,?,?,'',1)", uuid("Pia"), uuid(friend), i == 7 ? 1 : 0, 1000 - i);
		}
		join("Pia");
		open("Pia");
		// Page 1 fills slots 0 to 44, slot 45 goes back and slot 53 forward; the 46th friend lands
		// in slot 0 of page 2.
		net.await("[Pia]   44: P", 5);
		net.send("click Pia 45");
		net.await("[Pia] [Friends] You are already on the first page!", 5);
		net.send("click Pia 53");
		net.await("[Pia] menu \"Friends - Page 2\" (54)", 5);
		net.await("[Pia]   0: P", 5);
		net.send("click Pia 53");
		net.await("[Pia] [Friends] There are no more pages!", 5);
		net.send("click Pia 45");
		net.await("[Pia] menu \"Friends - Page 1\" (54)", 5);
		// Slot 49 cycles the sorting: online first, favourites (P07 first, saved as 1), oldest
		// (P45), alphabetical (P00), then online first again.
		net.send("click Pia 49");
		net.await("[Pia]   0: P07 | Offline", 5);
		net.await("[Pia]   49: Sorting: Favourites first", 5);
		poll(List.of(Map.of("sorting", 1)), "select sorting from friends_options where uuid = ?", uuid("Pia"));
		net.send("click Pia 49");
		net.await("[Pia]   0: P45 |", 5);
		net.send("click Pia 49");
		net.await("[Pia]   0: P00 |", 5);
		net.await("[Pia]   49: Sorting: Alphabetical", 5);
		net.send("click Pia 49");
		net.await("[Pia]   49: Sorting: Online first", 5);
		// Slot 52 closes the menu.
		net.send("click Pia 52");
		net.await("[Pia] menu closed", 5);
	}

	@Test
	void requestsMenuAcceptsAndDenies() throws Exception {
		join("Rita", "Sam", "Tom", "Uma");
		net.send("Sam /friends add Rita");
		// Tom's request carries text; Uma's, sent from her menu's slot 50 by typing Rita's name
		// into the anvil, has none and shows "-".
		net.send("Tom /friends add Rita hi there");
		open("Rita");
		net.send("click Rita 46");
		net.await("[Rita]   1: Tom (request) | Message: hi there", 5);
		open("Uma");
		net.send("click Uma 50");
		net.send("anvil Uma Rita");
		net.await("[Rita]   2: Uma (request) | Message: -", 5);
		// Sam's menu stays open so it can show Rita as a new online friend once she accepts.
		open("Sam");
		// Slot 0 opens Sam's request, where slot 11 accepts it; Tom then moves to slot 0 and slot
		// 15 of his request denies it, and slot 47 of the list accepts Uma.
		net.send("click Rita 0");
		net.await("[Rita] menu \"Request - Sam\" (27)", 5);
		net.send("click Rita 11");
		net.await("[plugin-message] lobby -> proxy (Rita) friends:bungee: " + uuid("Rita") + " | ACCEPT | Sam", 5);
		net.await("[Rita] [Friends] You are now friends with Sam!", 5);
		net.await("[Sam]   0: Rita | Online", 5);
		net.send("click Rita 0");
		net.send("click Rita 15");
		net.await("[Tom] [Friends] Rita denied your friend request!", 5);
		net.send("click Rita 47");
		net.await("[Rita] [Friends] You are now friends with Uma!", 5);
		poll(List.of(), "select uuid2 from friends_requests where uuid = ?", uuid("Rita"));
		poll(List.of(Map.of("n", 2L)), "select count(*) as n from friends_frienddata where uuid = ?", uuid("Rita"));
	}

	@Test
	void oneFriendsMenuSendsItsChoices() throws Exception {
		join("Vic", "Wes");
		befriend("Vic", "Wes");
		open("Vic");
		net.send("click Vic 0");
		net.await("[Vic] menu \"Friend - Wes\" (27)", 5);
		net.send("click Vic 10");
		// Slot 10 marks Wes favourite and sends FAVORITE with value 1 to the proxy.
		net.await("[plugin-message] lobby -> proxy (Vic) friends:bungee: " + uuid("Vic") + " | FAVORITE | " + uuid("Wes") + " | 1", 5);
		net.send("click Vic 11");
		net.await("[Vic]   11: Private messages: Off", 5);
		poll(List.of(Map.of("favorite", 1, "canSendMessages", 0)), "select favorite, canSendMessages from friends_frienddata where uuid = ?", uuid("Vic"));
		net.send("click Vic 12");
		// The 20-character name exceeds the 16-character limit.
		net.send("anvil Vic ThisNameIsFarTooLong");
		net.await("[Vic] [Friends] A nickname can have at most 16 characters!", 5);
		open("Vic");
		net.send("click Vic 0");
		net.send("click Vic 12");
		net.send("anvil Vic Wessy");
		net.await("[Vic] [Friends] The nickname of Wes is now Wessy!", 5);
		net.await("friends:spigot: NICKNAME | " + uuid("Vic") + " | " + uuid("Wes") + " | Wessy", 5);
		open("Vic");
		net.await("[Vic]   0: Wessy | Online", 5);
		net.send("click Vic 0");
		// Slot 14 invites Wes to a party, slot 13 (after Wes moves to game) jumps to him, and slot
		// 16 removes him.
		net.send("click Vic 14");
		net.await("[Wes] [Party] Vic invited you to a party!", 5);
		net.send("switch Wes game");
		open("Vic");
		net.send("click Vic 0");
		net.send("click Vic 13");
		net.await("[Vic] [Friends] You jumped to Wes!", 5);
		net.send("switch Vic lobby");
		open("Vic");
		net.send("click Vic 0");
		net.send("click Vic 16");
		net.await("[Vic] [Friends] You are no longer friends with Wes!", 5);
		poll(List.of(), "select uuid2 from friends_frienddata where uuid = ?", uuid("Vic"));
		// The proxy's REMOVE refreshes the open menu, now without Wes.
		List<String> out = net.output();
		// Waits until the line right after the last Page 1 title is slot 45, meaning no friend
		// entries were printed before the navigation items.
		for (int i = 0; i < 50 && !out.get(out.lastIndexOf("[Vic] menu \"Friends - Page 1\" (54)") + 1).startsWith("[Vic]   45:"); i++) {
			Thread.sleep(100);
			out = net.output();
		}
		assertEquals("[Vic]   45: < Previous page", out.get(out.lastIndexOf("[Vic] menu \"Friends - Page 1\" (54)") + 1));
	}

	@Test
	void optionsMenuTogglesAndSetsTheStatus() throws Exception {
		join("Xia");
		open("Xia");
		net.send("click Xia 47");
		net.await("[Xia] menu \"Options\" (27)", 5);
		net.send("click Xia 11");
		// Slot 11 sets the messages option; the proxy's answer to the server carries the value 2,
		// which is also what the row must hold.
		net.await("friends:spigot: OPTION | MSG | " + uuid("Xia") + " | 2", 5);
		// The proxy's answer sets only the messages option; requests stay on.
		net.send("click Xia 22");
		net.send("click Xia 47");
		net.await("[Xia]   12: Friend requests: On", 5);
		Thread.sleep(1100);
		net.send("click Xia 12");
		net.await("[Xia]   12: Friend requests: Off", 5);
		poll(List.of(Map.of("receiveMsg", 2, "receiveRequests", 0)), "select receiveMsg, receiveRequests from friends_options where uuid = ?", uuid("Xia"));
		net.send("click Xia 16");
		net.send("anvil Xia Relaxing");
		net.await("[Xia] [Friends] Your status is now: Relaxing", 5);
		poll(List.of(Map.of("status", "Relaxing")), "select status from friends_options where uuid = ?", uuid("Xia"));
		open("Xia");
		net.send("click Xia 47");
		net.send("click Xia 16");
		net.send("anvil Xia Again");
		// The regex allows 50 to 60 seconds left of the status cooldown, depending on how much
		// time has passed since the first change.
		net.await("\\[Xia\\] \\[Friends\\] You can change your status again in (60|5\\d) seconds!", 5);
	}

	@Test
	void friendsMenuFollowsFriendsComingAndGoing() throws Exception {
		join("Yan", "Zed");
		befriend("Yan", "Zed");
		// Zed is offline before the menu opens, then each join and quit must update his entry in
		// the open menu.
		net.send("quit Zed");
		open("Yan");
		net.await("[Yan]   0: Zed | Offline", 5);
		net.send("join Zed");
		net.await("[Yan]   0: Zed | Online", 5);
		net.send("quit Zed");
		net.await("[Yan]   0: Zed | Offline", 5);
	}

}
