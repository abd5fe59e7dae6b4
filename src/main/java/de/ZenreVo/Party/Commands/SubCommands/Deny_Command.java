/*
 * Denies a pending party invite by inviter name. The request is dropped, the denier is told, and
 * so is the inviter when he is online on this proxy without Redis sync. A PlayerInviteDenyEvent is
 * then fired.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Events.PlayerInviteDenyEvent;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Deny_Command {

	public Deny_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party deny <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Deny") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// The request is looked up and deleted in one step; null means no invite from that name.
		PRequestdata.PRequest request = PRequestdata.getData(p.getUniqueId()).remove(args[1]);
		if(request == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_NO_INVITE.getMessage().replace("%NAME%", args[1])));
			return;
		}
		// The name shown comes from the stored request, not from what was typed.
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_DENY_DENY.getMessage().replace("%NAME%", request.getName())));
		ProxiedPlayer inviter = BungeeCord.getInstance().getPlayer(request.getUuid());
		// With Redis sync the published PDENY comes back to this proxy too and tells the inviter.
		if(inviter != null && !RedisSynchronizer.isEnabled)
			inviter.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_DENY_DENIED.getMessage().replace("%NAME%", p.getName())));
		// The event carries the inviter's UUID and the denier's name.
		BungeeCord.getInstance().getPluginManager().callEvent(new PlayerInviteDenyEvent(request.getUuid(), p.getName()));
	}

}
