/*
 * Handles clicks in the friend-requests inventory. A click counts only when the view title equals
 * the requests-inventory title for the player's stored page. The clicked item is then identified
 * by display name: first against the accept-all, deny-all, back, next and previous buttons, then
 * against configured custom items, and finally against the per-request entries. Two static
 * per-player maps carry state between openings. One is the page number, which drives both title
 * matching and paging. The other maps identifier strings to requests; it is filled through
 * setPositions and read here to open the edit inventory.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.PAPISpigotHandler;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Requests_InventoryListeners implements Listener {

	/**
	 * Per-player map from an identifier string to the request shown for it; a clicked item whose
	 * display name contains an identifier selects that request.
	 */
	private static ConcurrentHashMap<UUID, HashMap<String, Requestdata.Request>> CACHED_POSITIONS = new ConcurrentHashMap<UUID, HashMap<String, Requestdata.Request>>();

	/**
	 * Zero-based page per player; titles are built with page + 1, so page 0 is shown as page 1.
	 */
	private static ConcurrentHashMap<UUID, Integer> CURRENT_PAGE = new ConcurrentHashMap<UUID, Integer>();

	public static void setPositions(UUID uuid, HashMap<String, Requestdata.Request> positions) {
		CACHED_POSITIONS.put(uuid, positions);
	}

	public static HashMap<String, Requestdata.Request> getPositions(UUID uuid) {
		// Players without an entry get a fresh empty map, so the identifier loop below finds
		// nothing.
		return CACHED_POSITIONS.containsKey(uuid) ? CACHED_POSITIONS.get(uuid) : new HashMap<>();
	}

	public static Integer getPage(UUID uuid) {
		return CURRENT_PAGE.containsKey(uuid) ? CURRENT_PAGE.get(uuid) : 0;
	}

	/**
	 * Returns the page it stored, so one call both records the page and passes it on, as in
	 * openRequestsInventory(p, setPage(...)).
	 */
	public static int setPage(UUID uuid, int page) {
		CURRENT_PAGE.put(uuid, page);
		return page;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player) || e.getView() == null) {
			return;
		}
		Player p = (Player) e.getWhoClicked();
		// The title is compared after page and %NAME% substitution, so if the stored page differs
		// from the page actually open, the titles differ and the click is ignored.
		if (e.getView().getTitle() != null && e.getView().getTitle().equals(InventoryBuilder.REQUESTS_INVENTORY
				.getTitle(p, getPage(p.getUniqueId()) + 1).replace("%NAME%", p.getName()))) {
			// Every click in this view is cancelled so items cannot be taken out, even when no
			// button matches.
			e.setCancelled(true);
			if (e.getCurrentItem() != null && e.getCurrentItem().hasItemMeta()
					&& e.getCurrentItem().getItemMeta().hasDisplayName()) {
				String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
				Requestdata rdata = Requestdata.getData(p.getUniqueId());
				// Button names are rebuilt with the current request count in place of
				// %REQUESTS_COUNT%, so a match needs the item's name to carry that same count.
				if (displayname.equals(PAPISpigotHandler.replace(
						ItemStacks.INV_REQUESTS_ACCEPTALL.getItem(p).getItemMeta().getDisplayName(), "%REQUESTS_COUNT%",
						rdata.getSize() + ""))) {
					// The accept-all is sent over the channel, each request is removed from the
					// local data through removeNonPersistant, and the inventory reopens at page 0.
					BungeeChannelListener.sendData(p, "ACCEPTALL");
					for (Requestdata.Request rq : rdata.getAll()) {
						rdata.removeNonPersistant(rq.getUuid());
					}
					InventoryBuilder.openRequestsInventory(p, setPage(p.getUniqueId(), 0));
					return;
				}
				if (displayname
						.equals(PAPISpigotHandler.replace(
								ItemStacks.INV_REQUESTS_DENYALL.getItem(p).getItemMeta().getDisplayName(),
								"%REQUESTS_COUNT%", rdata.getSize() + ""))) {
					BungeeChannelListener.sendData(p, "DENYALL");
					for (Requestdata.Request rq : rdata.getAll()) {
						rdata.removeNonPersistant(rq.getUuid());
					}
					InventoryBuilder.openRequestsInventory(p, setPage(p.getUniqueId(), 0));
					return;
				}
				if (displayname
						.equals(PAPISpigotHandler.replace(
								ItemStacks.INV_REQUESTS_BACK.getItem(p).getItemMeta().getDisplayName(),
								"%REQUESTS_COUNT%", rdata.getSize() + ""))) {
					// Back opens the friend inventory at the page stored by the friend inventory
					// listener.
					InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(p.getUniqueId()));
					return;
				}
				if (displayname.equals(PAPISpigotHandler.replace(
						ItemStacks.INV_REQUESTS_NEXTPAGE.getItem(p).getItemMeta().getDisplayName(), "%REQUESTS_COUNT%",
						rdata.getSize() + ""))) {
					// The stored page is raised by one before reopening; for example, page 2
					// becomes 3 and the title then reads 4.
					InventoryBuilder.openRequestsInventory(p,
							setPage(p.getUniqueId(), getPage(p.getUniqueId()) + 1));
					return;
				}
				if (displayname.equals(PAPISpigotHandler.replace(
						ItemStacks.INV_REQUESTS_PREVIOUSPAGE.getItem(p).getItemMeta().getDisplayName(),
						"%REQUESTS_COUNT%", rdata.getSize() + ""))) {
					int page = getPage(p.getUniqueId());
					// On page 0 the click does nothing, so the page never goes below zero.
					if (page == 0) {
						return;
					}
					InventoryBuilder.openRequestsInventory(p, setPage(p.getUniqueId(), --page));
					return;
				}
				final String invName = "RequestsInventory";
				// Custom items for this inventory are matched by exact display name; a match with
				// an empty command runs nothing but still ends the handling.
				for (int customIndex = 0; customIndex < ItemStacks.getItemCount(invName); customIndex++) {
					if (e.getCurrentItem().getItemMeta().getDisplayName().contentEquals(ItemStacks
							.getCutomItem(invName, customIndex, p).getItemMeta().getDisplayName())) {
						String cmd = ItemStacks.getCustomCommand(invName, customIndex);
						if (cmd.length() > 0) {
							p.performCommand(cmd.replace("%NAME%", p.getName()));
						}
						return;
					}
				}
				HashMap<String, Requestdata.Request> positions = getPositions(p.getUniqueId());
				// Matching uses contains, so the first identifier found inside the name wins, and
				// HashMap iteration order decides between identifiers that both occur.
				for (String identifier : positions.keySet()) {
					if (e.getCurrentItem().getItemMeta().getDisplayName().contains(identifier)) {
						Requestdata.Request request = positions.get(identifier);
						// The request is recorded as being edited before the edit inventory opens.
						RequestEdit_InventoryListener.setEditing(p.getUniqueId(), request);
						InventoryBuilder.openRequestEditInventory(p, request);
						return;
					}
				}
			}
		}

	}

}
