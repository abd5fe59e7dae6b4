/*
 * Handles /party leave and the leave routine shared with Redis-received leaves. The command checks
 * usage, permission and party membership, tells the player, then calls performLeaveWithUUID. That
 * method changes the cached Partydata first, then messages online members on this proxy and sends
 * LEAVE or PROMOTE data to their servers through SpigotChannelListener. Last of all it ends a
 * party left with one member or promotes someone in a party left without a leader.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PlayerLeavePartyEvent;
import de.ZenreVo.Party.Utilities.PMessages;

import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Leave_Command {

	public Leave_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party leave")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Leave") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		if(Partydata.getData(p.getUniqueId()) == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NO_PARTY.getMessage()));
			return;
		}
		// The leaver is told here, before the routine runs, because once he is removed he is no
		// longer in getAll and gets no other text.
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_LEAVE_LEAVE.getMessage()));
		performLeaveWithUUID(p.getUniqueId(), true);
	}

	/**
	 * Removes the player from his party and tells the members here and their servers. local is
	 * false for a leave on another proxy (Redis), which fires no event. A party left without a
	 * leader gets one; a party left with one member ends.
	 */
	public static void performLeaveWithUUID(UUID uuid, boolean local) {
		Partydata pdata = Partydata.getData(uuid);
		// The contains check turns a repeated leave for the same uuid into a no-op.
		if(pdata == null || !pdata.contains(uuid))
			return;
		// Removing first keeps the leaver out of the loop below, and the returned Member still
		// supplies his name.
		Partydata.Member left = pdata.remove(uuid);
		SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(uuid), "LEAVE", uuid.toString(), uuid.toString());
		if(local)
			BungeeCord.getInstance().getPluginManager().callEvent(new PlayerLeavePartyEvent(pdata.getParty_id(), uuid, left.getName()));
		for(Partydata.Member memb : pdata.getAll()) {
			ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
			if(membP == null)
				continue;
			membP.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_LEAVE_LEFT.getMessage().replace("%NAME%", left.getName())));
			SpigotChannelListener.sendData(membP, "LEAVE", memb.getUuid().toString(), uuid.toString());
		}
		// Sizes are read after the removal: in a party of two, one leaving gives size 1, so the
		// other is removed too and told the party is disbanded.
		if(pdata.getSize() == 1) {
			Partydata.Member last = pdata.getAll().get(0);
			pdata.remove(last.getUuid());
			ProxiedPlayer lastP = BungeeCord.getInstance().getPlayer(last.getUuid());
			if(lastP != null)
				lastP.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_LEAVE_DISBANDED.getMessage()));
			SpigotChannelListener.sendData(lastP, "LEAVE", last.getUuid().toString(), last.getUuid().toString());
		} else if(!pdata.hasLeader() && pdata.getSize() > 1) {
			// The first member in getAll order becomes leader; with three members and the leader
			// leaving, the first of the two left is promoted.
			Partydata.Member leader = pdata.getAll().get(0);
			pdata.promote(leader);
			for(Partydata.Member memb : pdata.getAll()) {
				ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
				if(membP == null)
					continue;
				// The new leader gets NEW_LEADER and everyone else PROMOTED, both naming the new
				// leader.
				membP.sendMessage(TextComponent.fromLegacyText((memb == leader ? PMessages.CMD_PROMOTE_NEW_LEADER : PMessages.CMD_PROMOTE_PROMOTED).getMessage().replace("%NAME%", leader.getName())));
				SpigotChannelListener.sendData(membP, "PROMOTE", memb.getUuid().toString(), leader.getUuid().toString());
			}
		}
	}

}
