/*
 * Listens for clicks in the friends menu and sends each one to paging, the requests, options or
 * party menus, sorting, adding a friend, the configured custom items or, last, a friend's head by
 * slot. The menu is recognised by its title rendered for the stored page plus one.
 * InventoryBuilder writes the page and slot map when it opens the menu, and this class reads them,
 * so both must belong to the menu the player sees. Database changes from this menu and the friend
 * menu go through update, after the cache already holds the new value.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.FriendSQL;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles clicks in the friends menu and keeps, per player, the zero-based page being viewed and
 * the friend shown in each slot.
 */
public class Friend_InventoryListeners implements Listener {

	/**
	 * Both maps are keyed by player UUID; POSITIONS maps an inventory slot of the open page to the
	 * friend shown there.
	 */
	private static ConcurrentHashMap<UUID, Integer> CURRENT_PAGE = new ConcurrentHashMap<UUID, Integer>();
	private static ConcurrentHashMap<UUID, HashMap<Integer, Frienddata.Friend>> POSITIONS = new ConcurrentHashMap<UUID, HashMap<Integer, Frienddata.Friend>>();

	public static Integer getPage(UUID uuid) {
		// Players with no stored page are on page 0.
		return CURRENT_PAGE.containsKey(uuid) ? CURRENT_PAGE.get(uuid) : 0;
	}

	/**
	 * Returns page so callers can store and open in one expression.
	 */
	public static int setPage(UUID uuid, int page) {
		CURRENT_PAGE.put(uuid, page);
		return page;
	}

	public static void setPositions(UUID uuid, HashMap<Integer, Frienddata.Friend> positions) {
		POSITIONS.put(uuid, positions);
	}

	/**
	 * Runs one statement with its values as parameters, on an async thread.
	 */
	static void update(String statement, Object... values) {
		// The caller returns at once. Values bind in order to the ? placeholders from index 1, any
		// failure is only printed, and the connection is closed in finally either way.
		Bukkit.getScheduler().runTaskAsynchronously(FriendsSpigot.getInstance(), () -> {
			FriendSQL sql = FriendsSpigot.getInstance().getSQL();
			Connection con = sql.getConnection(Friend_InventoryListeners.class);
			try (PreparedStatement ps = con.prepareStatement(statement)) {
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				ps.executeUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				sql.closeConnection(con, Friend_InventoryListeners.class);
			}
		});
	}

	private static boolean isButton(String displayname, ItemStacks item, Player p) {
		return displayname.equals(InventoryBuilder.getFriendsItem(item, p).getItemMeta().getDisplayName());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player) || e.getView() == null) {
			return;
		}
		Player p = (Player) e.getWhoClicked();
		UUID uuid = p.getUniqueId();
		// The title carries the one-based page, so page 0 is matched against the title rendered
		// with %PAGE% as 1.
		if (e.getView().getTitle() == null || !e.getView().getTitle().equals(InventoryBuilder.FRIEND_INVENTORY.getTitle(p, getPage(uuid) + 1))) {
			return;
		}
		e.setCancelled(true);
		if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
			return;
		}
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		int page = getPage(uuid);
		if (isButton(displayname, ItemStacks.INV_FRIENDS_PREVIOUSPAGE, p)) {
			if (page == 0) {
				p.sendMessage(Messages.GUI_PREVIOUSPAGE_FIRST.getMessage());
				return;
			}
			InventoryBuilder.openFriendInventory(p, setPage(uuid, page - 1));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_NEXTPAGE, p)) {
			// With 54 slots there are 45 per page; 45 friends give last page 0, so next is
			// refused, while 46 friends allow page 1.
			if (page >= InventoryBuilder.getLastPage(Frienddata.getData(uuid).getSize(), InventoryBuilder.FRIEND_INVENTORY.getPerPage())) {
				p.sendMessage(Messages.GUI_NEXTPAGE_LAST.getMessage());
				return;
			}
			InventoryBuilder.openFriendInventory(p, setPage(uuid, page + 1));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_REQUESTS, p)) {
			InventoryBuilder.openRequestsInventory(p, Requests_InventoryListeners.setPage(uuid, 0));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_OPTIONS, p)) {
			InventoryBuilder.openOptionsInventory(p, Options.getOptions(uuid));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_PARTY, p)) {
			if (Partydata.getData(uuid) == null) {
				PInventoryBuilder.openCreateInventory(p);
			} else {
				PInventoryBuilder.openPartyInventory(p, Partydata.getData(uuid));
			}
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_SORTING, p)) {
			// Cycles the four sortings of FriendSorting and keeps the choice.
			Options opt = Options.getOptions(uuid);
			// Sorting 3 wraps to 0; the menu reopens on the same page, now in the new order,
			// without waiting for the database write.
			opt.setSorting((opt.getSorting() + 1) % 4);
			update("update friends_options set sorting=? where uuid=?", opt.getSorting(), uuid.toString());
			InventoryBuilder.openFriendInventory(p, page);
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIENDS_ADD, p)) {
			new AnvilGUI.Builder().onComplete((player, text) -> {
				// Surrounding spaces are trimmed; an empty name is still sent as ADD.
				BungeeChannelListener.sendData(p, "ADD", text.trim());
				return AnvilGUI.Response.close();
			}).title("§aName:").itemLeft(ItemStacks.INV_FRIENDS_ADD.getItem(p)).text("").plugin(FriendsSpigot.getInstance()).open(p);
			return;
		}
		for (int i = 0; i < ItemStacks.getItemCount("FriendsInventory"); i++) {
			if (displayname.equals(ItemStacks.getCutomItem("FriendsInventory", i, p).getItemMeta().getDisplayName())) {
				String cmd = ItemStacks.getCustomCommand("FriendsInventory", i);
				// An empty command does nothing, but the click still ends here.
				if (cmd.length() > 0) {
					p.performCommand(cmd.replace("%NAME%", p.getName()));
				}
				return;
			}
		}
		// Raw slots number the top inventory first, so friend heads sit at 0 to perPage-1, and
		// clicks in the player's own inventory find no friend.
		Frienddata.Friend friend = POSITIONS.containsKey(uuid) ? POSITIONS.get(uuid).get(e.getRawSlot()) : null;
		if (friend != null) {
			FriendEdit_InventoryListeners.setEditing(uuid, friend);
			InventoryBuilder.openFriendEditInventory(p, friend);
		}
	}

}
