/*
 * Accepts every pending friend request of a player at once by running the single accept command
 * for each request, by name. First, the player's current friend count plus the number of pending
 * requests is checked against their limit. If that sum exceeds the limit, nothing is accepted and
 * every request is recorded as failed. Requests that an individual accept reports as unsuccessful
 * are collected, so callers can read them after construction.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.util.LinkedList;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class AcceptAll_Command {

	
	/**
	 * Filled only during construction, either wholesale by the limit check or one entry per
	 * unsuccessful accept.
	 */
	private LinkedList<Request> failed_requests = new LinkedList<>();
	
	public LinkedList<Request> getFailedRequests() {
		return failed_requests;
	}
	
	public AcceptAll_Command(FriendsBungee friends,ProxiedPlayer p, String[] args) {
		
		if(!p.hasPermission("Friends.Commands.AcceptAll") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		
		if(args.length != 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends acceptall")));
			return;
		}
		
		// Counted before any accept runs, so the final report is this count minus the failures;
		// e.g. 5 pending with 1 failed reports 4 accepted.
		int amount = Requestdata.getData(p.getUniqueId()).getSize();
		
		// The whole batch must fit: with a limit of 10, 8 friends and 3 requests, 11 exceeds 10
		// and none are accepted.
		if(Frienddata.getData(p.getUniqueId()).getSize() + amount > Playerdata.getData(p.getUniqueId()).getMaxFriends()) {
			failed_requests.addAll(Requestdata.getData(p.getUniqueId()).getAll());
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPTALL_LIMIT.getMessage()));
			return;
		}
		
		for(Request rq : Requestdata.getData(p.getUniqueId()).getAll()) {
			Accept_Command acmd = new Accept_Command(friends, p, new String[] {"accept",rq.getName()});
			if(!acmd.wasSuccessfull()) {
				failed_requests.add(acmd.getRequest());
			}
		}
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPTALL.getMessage().replace("%REQUESTS_COUNT%",String.valueOf(amount - failed_requests.size()))));
	}
	
}
