/*
 * Removes another member from the leader's party. After LeaderChecks.getTarget, self-kicks are
 * refused and the kicked player is told if he is on this proxy. The removal itself runs through
 * Leave_Command.performLeaveWithUUID.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Kick_Command {

	public Kick_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party kick <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Kick") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		Partydata.Member target = LeaderChecks.getTarget(p, args[1]);
		// A null target ends the command without further output here.
		if(target == null)
			return;
		if(target.getUuid().equals(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_KICK_KICK_SELF.getMessage()));
			return;
		}
		ProxiedPlayer targetP = BungeeCord.getInstance().getPlayer(target.getUuid());
		// A kicked player on another proxy, or offline, gets no message from this code.
		if(targetP != null)
			targetP.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_KICK_KICKED.getMessage().replace("%NAME%", p.getName())));
		// A kick is a leave that the leader causes.
		Leave_Command.performLeaveWithUUID(target.getUuid(), true);
	}

}
