/*
 * When a player who belongs to a party connects to another server through the proxy, this listener
 * keeps the party together. If Redis syncing is enabled, it first asks for fresh party data
 * through a channel message. When the leader moves to a server other than the party's, a forbidden
 * target cancels the move. Otherwise the new server is stored, a PartyChangeServerEvent is fired,
 * and the other online members are either invited or connected. The force-join setting chooses
 * between those two for each member, and servers on the exception list always get an invite.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Caching.Partydata.Member;
import de.ZenreVo.Party.Events.PartyChangeServerEvent;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class ChangeServerListener implements Listener {

	@EventHandler(priority = EventPriority.HIGH)
	public void onChange(ServerConnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		
		Partydata pdata = Partydata.getData(p.getUniqueId());
		if(pdata == null) // Player has no party
			return;
		// FETCH_PARTY is sent before the checks below, so it goes out on every connect by a party
		// member, including non-leaders and moves to the party's own server.
		if(RedisSynchronizer.isEnabled)
			SpigotChannelListener.sendData(p, "FETCH_PARTY", p.getUniqueId().toString());
		
		if(pdata.getServer().equalsIgnoreCase(e.getTarget().getName())) // Player changed to party-server
			return;
		if(pdata.getSingle(p.getUniqueId()).getLeader() == 0) // Player is not the leader
			return;
		
		// Check if new server is blocked
		if(PConfigsBungee.getForbiddenPartyServers().contains(e.getTarget().getName())) {
			e.setCancelled(true);
			p.sendMessage(TextComponent.fromLegacyText(PMessages.SWITCH_SERVER_BLOCKED.getMessage().replace("%SERVER%", e.getTarget().getName())));
			return;
		}
		
		// The server is stored before members are connected. Their own connect events then target
		// the party server and stop at the early return above, so they do not re-run this loop.
		pdata.changeServer(e.getTarget().getName());
		BungeeCord.getInstance().getPluginManager().callEvent(new PartyChangeServerEvent(pdata.getParty_id(), e.getTarget().getName()));
		
		for(Member memb : pdata.getAll()) {
			// With force join off, each other online member only gets a clickable join request;
			// members who are offline on the proxy are skipped.
			if(!PConfigsBungee.PARTY_FORCE_JOIN.getBoolean()) {
				if(memb.getUuid().equals(p.getUniqueId()))
					continue;
				if(BungeeCord.getInstance().getPlayer(memb.getUuid()) == null)
					continue;
				
				BungeeCord.getInstance().getPlayer(memb.getUuid()).sendMessage(TextComponentBuilder.FriendComponents.createPartyJoinRequest(e.getTarget().getName()));
			} else {
				if(memb.getUuid().equals(p.getUniqueId()))
					continue;
				ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
				if(membP == null)
					continue;
				
				// The target name is lowercased before the lookup, so exception entries only match
				// if they are lowercase.
				if(PConfigsBungee.getForceJoinExceptions().contains(e.getTarget().getName().toLowerCase())) {
					BungeeCord.getInstance().getPlayer(memb.getUuid()).sendMessage(TextComponentBuilder.FriendComponents.createPartyJoinRequest(e.getTarget().getName()));
					continue; // Don't connect
				}
				
				// The switch message is sent before the same-server check, so a member who is
				// already on the target is told about it but not reconnected.
				membP.sendMessage(TextComponent.fromLegacyText(PMessages.SWTICH_SERVER_SWITCH.getMessage().replace("%SERVER%", e.getTarget().getName())));
				if(membP.getServer().getInfo().equals(e.getTarget())) // Player is already on that server
					continue;
				membP.connect(e.getTarget());
			}
		}
		p.sendMessage(TextComponent.fromLegacyText(PMessages.SWTICH_SERVER_SWITCH.getMessage().replace("%SERVER%", e.getTarget().getName())));
	}
	
}
