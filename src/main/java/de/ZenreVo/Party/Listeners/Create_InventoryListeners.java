/*
 * On a Spigot server, this listener handles clicks in the party-create menu, which it recognises
 * by its per-player title. It cancels the click and matches the clicked item's display name
 * against the back button, the create button and the configured custom items. Back reopens the
 * friends menu at the stored page. Create opens the party menu for the player's existing or new
 * Partydata and sends NEWPARTY with the party id to the proxy.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.FriendsSpigot.Listeners.BungeeChannelListener;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;
import de.ZenreVo.Party.Utilities.PItemStacks;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Create_InventoryListeners implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if(!(e.getWhoClicked() instanceof Player))
			return;
		if(e.getView() == null)
			return;
		
		Player p = (Player) e.getWhoClicked();
		if(e.getView().getTitle() == null || !e.getView().getTitle().equals(PInventoryBuilder.PARTY_CREATE.getTitle(p)))
			return;
		
		// The click is cancelled before the item checks, so even clicks on empty slots or unnamed
		// items cannot move anything in this menu.
		e.setCancelled(true);
		if(e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName())
			return;
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		
		if(displayname.equals(PItemStacks.INV_CREATE_BACK.getItem(p).getItemMeta().getDisplayName())) {
			InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(p.getUniqueId()));
			return;
		}
		if(displayname.equals(PItemStacks.INV_CREATE_CREATE.getItem(p).getItemMeta().getDisplayName())) {
			
			// A player whose offline option is set to 1 gets a message and no party.
			if(Options.getOptions(p.getUniqueId()).getOffline() == 1) {
				p.sendMessage(Messages.PARTY_CREATE_OFFLINEMODE.getMessage());
				return;
			}
			
			Partydata pdata = Partydata.getData(p.getUniqueId());
			if(pdata == null) {
				pdata = new Partydata(p.getUniqueId(), p.getName(), null);
			}
			
			PInventoryBuilder.openPartyInventory(p, pdata);
			BungeeChannelListener.sendData(p, "NEWPARTY", pdata.getParty_id()+"");
		}
		
		// The create branch does not return, so its click also reaches this loop. Every custom
		// item whose display name matches runs its command, with %NAME% replaced by the clicker's
		// own name.
		String invName = "CreateInventory";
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
