/*
 * Handles /party list: after usage, permission and party checks, it shows the caller his party's
 * server and every member's name, each formatted by rank, in a single chat line.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PMessages;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class List_Command {

	public List_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party list")));
			return;
		}
		if(!p.hasPermission("Party.Commands.List") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		Partydata pdata = Partydata.getData(p.getUniqueId());
		if(pdata == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NO_PARTY.getMessage()));
			return;
		}
		// A member whose getLeader() is 1 gets the leader format and any other value gets the
		// member format, in getAll order.
		List<String> members = new ArrayList<>();
		for(Partydata.Member memb : pdata.getAll())
			members.add((memb.getLeader() == 1 ? PMessages.CMD_LIST_LEADER : PMessages.CMD_LIST_MEMBER).getMessage().replace("%NAME%", memb.getName()));
		// Names are joined with a gray comma, so leader Al and member Bo give the leader text for
		// Al, then "§7, ", then the member text for Bo.
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_LIST_LIST.getMessage().replace("%SERVER%", pdata.getServer()).replace("%MEMBERS%", String.join(ChatColor.GRAY + ", ", members))));
	}

}
