/*
 * On a Spigot server, this listener runs the menu for editing one party member. CURRENTLY_EDITING
 * maps each editor's UUID to the member chosen for them. setEditing must be called before the menu
 * opens, or clicks here are ignored. The menu title and the remove, demote and promote buttons all
 * carry that member's name in place of %NAME%. Each button changes the local Partydata, sends a
 * matching command to the proxy and reopens the party menu. Back only reopens the party menu.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.FriendsSpigot.Listeners.BungeeChannelListener;
import de.ZenreVo.FriendsSpigot.Utilities.PAPISpigotHandler;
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

public class EditMember_InventoryListeners implements Listener {

	/**
	 * There is one entry per editor, which setEditing overwrites. Nothing in this class ever
	 * removes an entry.
	 */
	private static HashMap<UUID, Member> CURRENTLY_EDITING = new HashMap<UUID, Member>();
	
	public static void setEditing(UUID uuid, Member member) {
		CURRENTLY_EDITING.put(uuid, member);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if(!(e.getWhoClicked() instanceof Player))
			return;
		if(e.getView() == null)
			return;
		
		Player p = (Player) e.getWhoClicked();
		if(!CURRENTLY_EDITING.containsKey(p.getUniqueId()))
			return;
		Member memb = CURRENTLY_EDITING.get(p.getUniqueId());
		
		// The expected title is rebuilt with the stored member's name, so a click only counts if
		// the open menu was made for that same member.
		if(e.getView().getTitle() == null || !e.getView().getTitle().equals(PAPISpigotHandler.replace(PInventoryBuilder.PARTY_EDIT_MEMBER.getTitle(p), "%NAME%", memb.getName())))
			return;
		
		e.setCancelled(true);
		if(e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName())
			return;
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		Partydata pdata = Partydata.getData(p.getUniqueId());
		
		if(displayname.equals(PItemStacks.INV_EDIT_BACK.getItem(p).getItemMeta().getDisplayName())) {
			PInventoryBuilder.openPartyInventory(p, pdata);
			return;
		}
		if(displayname.equals(PAPISpigotHandler.replace(PItemStacks.INV_EDIT_REMOVE.getItem(p).getItemMeta().getDisplayName(), "%NAME%", memb.getName()))) {
			// The member is removed locally and the menu reopened only when they are not the
			// clicker. KICK with the member's name is sent to the proxy in both cases.
			if(!memb.getUuid().equals(p.getUniqueId())) {
				pdata.remove(memb.getUuid());
				PInventoryBuilder.openPartyInventory(p, pdata);
			}
			BungeeChannelListener.sendData(p, "KICK", memb.getName());
			return;
		}
		if(displayname.equals(PAPISpigotHandler.replace(PItemStacks.INV_EDIT_DEMOTE.getItem(p).getItemMeta().getDisplayName(), "%NAME%", memb.getName()))) {
			// For example, in a party of one, a clicker editing themself skips the local demote,
			// yet DEMOTE is still sent and the menu reopens.
			if(pdata.getSize() > 1 || !memb.getUuid().equals(p.getUniqueId()))
				pdata.demote(memb);
			BungeeChannelListener.sendData(p, "DEMOTE", memb.getName());
			PInventoryBuilder.openPartyInventory(p, pdata);
			return;
		}
		if(displayname.equals(PAPISpigotHandler.replace(PItemStacks.INV_EDIT_PROMOTE.getItem(p).getItemMeta().getDisplayName(), "%NAME%", memb.getName()))) {
			pdata.promote(memb);
			BungeeChannelListener.sendData(p, "PROMOTE", memb.getName());
			PInventoryBuilder.openPartyInventory(p, pdata);
			return;
		}
		
		// This loop is reached only when none of the fixed buttons matched. %NAME% here becomes
		// the clicker's name, not the edited member's.
		String invName = "EditMemberInventory";
		for(int i = 0; i < PItemStacks.getItemCount(invName); i++) {
			if(e.getCurrentItem().getItemMeta().getDisplayName().contentEquals(PItemStacks.getCutomItem(invName, i, p).getItemMeta().getDisplayName())) {
				String cmd = PItemStacks.getCustomCommand(invName, i);
				if((cmd != null) && (cmd.length() > 0)) {
					p.performCommand(cmd.replace("%NAME%", p.getName()));
				}
			}
		}
	}
	
}
