/*
 * Denies all of a player's pending friend requests at once. It reuses Deny_Command.deny for each
 * request, so the cache, the player's server, each online requester and event listeners are told
 * just as for a single deny. The closing message reports how many requests were walked.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Runs /friends denyall: denies every pending request the way Deny_Command denies one.
 */
public class DenyAll_Command {
	
	public DenyAll_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(!p.hasPermission("Friends.Commands.DenyAll") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// Any extra word, for example "/friends denyall x", is refused with the usage text.
		if(args.length != 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends denyall")));
			return;
		}
		// The count in the final message is this list's size, so a player with no requests still
		// gets the message, with 0.
		List<Request> requests = Requestdata.getData(p.getUniqueId()).getAll();
		for(Request request : requests)
			Deny_Command.deny(p, request);
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_DENYALL.getMessage().replace("%REQUESTS_COUNT%", String.valueOf(requests.size()))));
	}
	
}
