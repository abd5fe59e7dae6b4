/*
 * Handles /party promote <Name>: LeaderChecks confirms the caller leads a party holding that name,
 * then the party is told and a PartyPlayerPromoteEvent is fired. Without Redis sync this proxy
 * promotes the member and informs the servers itself. With Redis sync it only tells the other
 * members and leaves the rest to the published PROMOTE.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PartyPlayerPromoteEvent;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Promote_Command {

	public Promote_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party promote <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Promote") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// getTarget has already told the caller why when it returns null; it does not exclude the
		// caller's own name.
		Partydata.Member target = LeaderChecks.getTarget(p, args[1]);
		if(target == null)
			return;
		// This lookup cannot be null here, since getTarget just found a party for the same uuid.
		Partydata pdata = Partydata.getData(p.getUniqueId());
		// With Redis sync the published PROMOTE comes back to this proxy too: it promotes the member, tells
		// the new leader and the servers; the other members are told here.
		if(!RedisSynchronizer.isEnabled)
			pdata.promote(target);
		for(Partydata.Member memb : pdata.getAll()) {
			ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
			// Offline members and members on other proxies are skipped here.
			if(membP == null || (RedisSynchronizer.isEnabled && memb == target))
				continue;
			membP.sendMessage(TextComponent.fromLegacyText((memb == target ? PMessages.CMD_PROMOTE_NEW_LEADER : PMessages.CMD_PROMOTE_PROMOTED).getMessage().replace("%NAME%", target.getName())));
			if(!RedisSynchronizer.isEnabled)
				SpigotChannelListener.sendData(membP, "PROMOTE", memb.getUuid().toString(), target.getUuid().toString());
		}
		// The event fires in both modes; PartyListeners turns it into the PROMOTE line that Redis
		// sync publishes.
		BungeeCord.getInstance().getPluginManager().callEvent(new PartyPlayerPromoteEvent(pdata.getParty_id(), target.getUuid(), target.getName()));
	}

}
