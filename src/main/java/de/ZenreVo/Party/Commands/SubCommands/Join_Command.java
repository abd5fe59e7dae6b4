/*
 * Moves a player to the server stored in their cached party data, after checking in turn usage,
 * permission, party membership and that they are not already on that server; each failed check
 * sends its own message and stops.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Join_Command {

	public Join_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		// Exactly one element is accepted; any other count gets the usage text.
		if(args.length != 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party join")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Join") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// Null means no Partydata is cached for this player's UUID.
		if(Partydata.getData(p.getUniqueId()) == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_JOIN_NO_PARTY.getMessage()));
			return;
		}
		Partydata pdata = Partydata.getData(p.getUniqueId());
		// Server names are compared case-insensitively, so "Lobby" and "lobby" count as the same
		// server.
		if(pdata.getServer().equalsIgnoreCase(p.getServer().getInfo().getName())) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_JOIN_SAME_SERVER.getMessage()));
			return;
		}
		// The stored name is looked up again as a ServerInfo before connecting.
		p.connect(BungeeCord.getInstance().getServerInfo(pdata.getServer()));
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_JOIN_JOIN.getMessage().replace("%SERVER%", pdata.getServer())));
	}
	
}
