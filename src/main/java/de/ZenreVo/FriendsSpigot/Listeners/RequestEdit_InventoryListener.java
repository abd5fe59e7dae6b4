/*
 * Reacts to clicks in one request's menu. A click counts only when the player has a request stored
 * by setEditing and the view title equals the one rendered for that request. Accept and deny take
 * the request out of this server's cache, send the choice with the sender's name to the proxy, and
 * reopen the requests menu at page 0. Back returns to the page stored by
 * Requests_InventoryListeners.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles clicks in one request's menu.
 */
public class RequestEdit_InventoryListener implements Listener {

	/**
	 * The request each player looks at, set before the menu opens.
	 */
	private static HashMap<UUID, Requestdata.Request> CURRENTLY_EDITING = new HashMap<UUID, Requestdata.Request>();

	/**
	 * Must come before openRequestEditInventory; the entry replaces any earlier request for that
	 * player.
	 */
	public static void setEditing(UUID uuid, Requestdata.Request request) {
		CURRENTLY_EDITING.put(uuid, request);
	}

	private static boolean isButton(String displayname, ItemStacks item, Player p, Requestdata.Request request) {
		return displayname.equals(InventoryBuilder.getRequestEditItem(item, p, request).getItemMeta().getDisplayName());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player) || e.getView() == null) {
			return;
		}
		Player p = (Player) e.getWhoClicked();
		UUID uuid = p.getUniqueId();
		Requestdata.Request request = CURRENTLY_EDITING.get(uuid);
		if (request == null || e.getView().getTitle() == null || !e.getView().getTitle().equals(InventoryBuilder.getRequestEditTitle(p, request))) {
			return;
		}
		// Every click in the menu is cancelled before the item is checked, even a click on an
		// empty slot.
		e.setCancelled(true);
		if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
			return;
		}
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		// Accept and deny drop the request here at once, as accept all does; a failed accept
		// comes back from the proxy as ACCEPT_FAILURE.
		if (isButton(displayname, ItemStacks.INV_REQUEST_EDIT_ACCEPT, p, request)) {
			// Removed before reopening, so the rebuilt list no longer shows this request.
			Requestdata.getData(uuid).removeNonPersistant(request.getUuid());
			BungeeChannelListener.sendData(p, "ACCEPT", request.getName());
			// setPage stores 0 and returns it, so the list opens at its first page.
			InventoryBuilder.openRequestsInventory(p, Requests_InventoryListeners.setPage(uuid, 0));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_REQUEST_EDIT_DENY, p, request)) {
			Requestdata.getData(uuid).removeNonPersistant(request.getUuid());
			BungeeChannelListener.sendData(p, "DENY", request.getName());
			InventoryBuilder.openRequestsInventory(p, Requests_InventoryListeners.setPage(uuid, 0));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_REQUEST_EDIT_BACK, p, request)) {
			InventoryBuilder.openRequestsInventory(p, Requests_InventoryListeners.getPage(uuid));
		}
	}

}
