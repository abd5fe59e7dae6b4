package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.FriendsBungee.Events.PlayerDenyRequestEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Runs /friends deny: drops one pending request from the cache and the database.
 */
public class Deny_Command {
	
	public Deny_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(!p.hasPermission("Friends.Commands.Deny") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends deny <Name>")));
			return;
		}
		// Like accept, only a request in the player's cache can be denied; names match exactly.
		Request request = Requestdata.getData(p.getUniqueId()).getSingle(args[1]);
		if(request == null) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_DENY_NO_REQUEST.getMessage().replace("%NAME%", args[1])));
			return;
		}
		deny(p, request);
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_DENY_DENIED.getMessage().replace("%NAME%", request.getName())));
	}
	
	/**
	 * Removes the request for good, tells the player's server and the requester, and fires the
	 * event.
	 */
	static void deny(ProxiedPlayer p, Request request) {
		Requestdata.getData(p.getUniqueId()).remove(request.getUuid());
		SpigotChannelListener.sendData(p, "DENY", p.getUniqueId().toString(), request.getUuid().toString());
		ProxiedPlayer requester = BungeeCord.getInstance().getPlayer(request.getUuid());
		if(requester != null)
			requester.sendMessage(TextComponent.fromLegacyText(Messages.CMD_DENY_DENIED_REQUEST.getMessage().replace("%NAME%", p.getName())));
		BungeeCord.getInstance().getPluginManager().callEvent(new PlayerDenyRequestEvent(request.getUuid().toString(), p.getUniqueId().toString(), p.getName()));
	}
	
}
