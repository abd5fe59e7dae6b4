/*
 * On a Spigot server, this listener handles clicks in the party menu, which it recognises by its
 * title. Without party data, any click returns to the friends menu. Back does the same, and leave
 * removes the clicker and opens the create menu. Custom item commands run for every member. Only
 * leaders go on to the member part, where PARTY_POSITIONS, filled through setPositions, maps
 * identifier strings to members. A clicked item whose name contains an identifier registers that
 * member with EditMember_InventoryListeners and then opens the edit menu.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.FriendsSpigot.Listeners.BungeeChannelListener;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Caching.Partydata.Member;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;
import de.ZenreVo.Party.Utilities.PItemStacks;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Party_InventoryListeners implements Listener {

	/**
	 * Keyed by the viewer's UUID; each map is replaced whole by setPositions and never removed
	 * here.
	 */
	private static HashMap<UUID, HashMap<String, Member>> PARTY_POSITIONS = new HashMap<UUID, HashMap<String,Member>>();
	
	public static void setPositions(UUID uuid, HashMap<String, Member> positions) {
		PARTY_POSITIONS.put(uuid, positions);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if(!(e.getWhoClicked() instanceof Player))
			return;
		if(e.getView() == null)
			return;
		
		Player p = (Player) e.getWhoClicked();
		if(e.getView().getTitle() == null || !e.getView().getTitle().equals(PInventoryBuilder.PARTY_PARTY.getTitle(p)))
			return;
		
		e.setCancelled(true);
		if(e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName())
			return;
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		Partydata pdata = Partydata.getData(p.getUniqueId());
		
		if(pdata == null) {
			InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(p.getUniqueId()));
			return;
		}
		if(displayname.equals(PItemStacks.INV_PARTY_BACK.getItem(p).getItemMeta().getDisplayName())) {
			InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(p.getUniqueId()));
			return;
		}
		if(displayname.equals(PItemStacks.INV_PARTY_LEAVE.getItem(p).getItemMeta().getDisplayName())) {
			// Leaving removes the clicker from the local party, sends LEAVE with their UUID and
			// shows the create menu.
			pdata.remove(p.getUniqueId());
			BungeeChannelListener.sendData(p, "LEAVE", p.getUniqueId().toString());
			PInventoryBuilder.openCreateInventory(p);
			return;
		}
		
		String invName = "PartyInventory";
		for(int i = 0; i < PItemStacks.getItemCount(invName); i++) {
			if(e.getCurrentItem().getItemMeta().getDisplayName().contentEquals(PItemStacks.getCutomItem(invName, i, p).getItemMeta().getDisplayName())) {
				String cmd = PItemStacks.getCustomCommand(invName, i);
				if((cmd != null) && (cmd.length() > 0))
					p.performCommand(cmd.replace("%NAME%", p.getName()));
			}
		}
		
		// Custom commands above have already run for non-leaders too; only member editing is
		// limited to leaders.
		if(pdata.getSingle(p.getUniqueId()).getLeader() == 0)
			return;
		HashMap<String, Member> positions = PARTY_POSITIONS.get(p.getUniqueId());
		if(positions == null)
			return;
		
		for(String identifier : positions.keySet()) {
			// Matching uses contains, so the display name only has to include the identifier
			// somewhere. Every identifier found opens the edit menu in turn.
			if(e.getCurrentItem().getItemMeta().getDisplayName().contains(identifier)) {
				
				// Registering the member first is needed, because the edit listener ignores clicks
				// from players who have no entry.
				EditMember_InventoryListeners.setEditing(p.getUniqueId(), positions.get(identifier));
				PInventoryBuilder.openEditInventory(p, positions.get(identifier));
			}
		}
		
	}
	
}
