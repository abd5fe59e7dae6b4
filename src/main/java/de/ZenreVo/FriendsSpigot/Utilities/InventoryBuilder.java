/*
 * Each constant ties a menu to its config section; loadInventorys copies the title and size into
 * it, and the static open methods build each menu from the cached friends, requests or options.
 * Friend and request lists are sorted, cut into pages of size minus nine and placed from slot 0.
 * Their page and their slot or name mapping go to the listener classes before the menu opens.
 * Fixed buttons then go to their own slots, and configured custom items come last.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Listeners.Requests_InventoryListeners;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The menus of config.yml (Friends.<section>.Title and Size). Titles and item names are rendered
 * by the functions below, which the click listeners call again to recognise them.
 */
public enum InventoryBuilder {

	FRIEND_INVENTORY("FriendsInventory"),
	REQUESTS_INVENTORY("RequestsInventory"),
	OPTIONS_INVENTORY("OptionsInventory"),
	FRIEND_EDIT_INVENTORY("FriendEditInventory"),
	REQUEST_EDIT_INVENTORY("RequestEditInventory");

	/**
	 * Each array holds the fixed buttons of one menu, each placed at ItemStacks.getSlot after the
	 * entries.
	 */
	private static final ItemStacks[] FRIENDS_BUTTONS = { ItemStacks.INV_FRIENDS_PREVIOUSPAGE, ItemStacks.INV_FRIENDS_NEXTPAGE,
			ItemStacks.INV_FRIENDS_REQUESTS, ItemStacks.INV_FRIENDS_OPTIONS, ItemStacks.INV_FRIENDS_PARTY,
			ItemStacks.INV_FRIENDS_SORTING, ItemStacks.INV_FRIENDS_ADD };
	private static final ItemStacks[] FRIEND_EDIT_BUTTONS = { ItemStacks.INV_FRIEND_EDIT_FAVORITE, ItemStacks.INV_FRIEND_EDIT_MESSAGES,
			ItemStacks.INV_FRIEND_EDIT_NICKNAME, ItemStacks.INV_FRIEND_EDIT_JUMP, ItemStacks.INV_FRIEND_EDIT_INVITE,
			ItemStacks.INV_FRIEND_EDIT_REMOVE, ItemStacks.INV_FRIEND_EDIT_BACK };
	private static final ItemStacks[] REQUESTS_BUTTONS = { ItemStacks.INV_REQUESTS_ACCEPTALL, ItemStacks.INV_REQUESTS_DENYALL,
			ItemStacks.INV_REQUESTS_BACK, ItemStacks.INV_REQUESTS_NEXTPAGE, ItemStacks.INV_REQUESTS_PREVIOUSPAGE };
	private static final ItemStacks[] REQUEST_EDIT_BUTTONS = { ItemStacks.INV_REQUEST_EDIT_ACCEPT, ItemStacks.INV_REQUEST_EDIT_DENY,
			ItemStacks.INV_REQUEST_EDIT_BACK };
	private static final ItemStacks[] OPTIONS_BUTTONS = { ItemStacks.INV_OPTIONS_BACK, ItemStacks.INV_OPTIONS_JUMP,
			ItemStacks.INV_OPTIONS_MESSAGES, ItemStacks.INV_OPTIONS_OFFLINEMODE, ItemStacks.INV_OPTIONS_PARTY,
			ItemStacks.INV_OPTIONS_REQUESTS, ItemStacks.INV_OPTIONS_STATUS };

	/**
	 * title and size stay null and 0 until loadInventorys has run.
	 */
	private String section;
	private String title;
	private int size;

	InventoryBuilder(String section) {
		this.section = section;
	}

	/**
	 * page fills %PAGE% (one-based); menus without pages pass 0.
	 */
	public String getTitle(Player p, int page) {
		// %PAGE% is replaced before PAPISpigotHandler.setPlaceholders runs; page 2 turns Friends
		// %PAGE% into Friends 2.
		return PAPISpigotHandler.setPlaceholders(p, PAPISpigotHandler.replace(this.title, "%PAGE%", String.valueOf(page)));
	}

	/**
	 * Friends or requests on one page: every row but the last, which holds the buttons.
	 */
	public int getPerPage() {
		// A 54-slot menu holds 45 entries per page.
		return this.size - 9;
	}

	/**
	 * Must run after FileManager.CONFIG is loaded; & codes in titles are translated here, so
	 * getTitle doesn't translate them.
	 */
	public static void loadInventorys() {
		for (InventoryBuilder inv : values()) {
			inv.title = ChatColor.translateAlternateColorCodes('&', FileManager.CONFIG.getConfig().getString("Friends." + inv.section + ".Title"));
			inv.size = FileManager.CONFIG.getConfig().getInt("Friends." + inv.section + ".Size");
		}
	}

	/**
	 * The zero-based last page for that many entries; page 0 also when there are none.
	 */
	public static int getLastPage(int entries, int perPage) {
		// With 45 per page, 90 entries give 89/45 = 1, so pages 0 and 1, and 91 entries give 2.
		return entries == 0 ? 0 : (entries - 1) / perPage;
	}

	public static <T> List<T> getPage(List<T> entries, int page, int perPage) {
		// Both ends are clamped to the list size: page 1 of 50 entries at 45 per page holds
		// entries 45 to 49, and a page past the end is empty. The result is a subList view of
		// entries.
		return entries.subList(Math.min(page * perPage, entries.size()), Math.min((page + 1) * perPage, entries.size()));
	}

	/*
	 * Friends menu
	 */

	/**
	 * page is zero-based. A page that no longer exists (friends removed) shows the last one.
	 */
	public static void openFriendInventory(Player p, int page) {
		UUID uuid = p.getUniqueId();
		List<Frienddata.Friend> friends = Frienddata.getData(uuid).getAll();
		// Sorted by the FriendSorting comparator for the player's stored sorting before paging, so
		// pages follow that order.
		friends.sort(new FriendSorting(Options.getOptions(uuid).getSorting()).getComparator());
		int last = getLastPage(friends.size(), FRIEND_INVENTORY.getPerPage());
		if (page > last) {
			// Clamping also stores the page, so the listener's title check uses the page actually
			// shown.
			page = Friend_InventoryListeners.setPage(uuid, last);
		}
		Inventory inv = Bukkit.createInventory(null, FRIEND_INVENTORY.size, FRIEND_INVENTORY.getTitle(p, page + 1));
		HashMap<Integer, Frienddata.Friend> positions = new HashMap<>();
		for (Frienddata.Friend friend : getPage(friends, page, FRIEND_INVENTORY.getPerPage())) {
			// positions.size() is the next free slot, so friends fill slots 0, 1, 2 and so on, and
			// the map keys match the raw slots the listener reads.
			inv.setItem(positions.size(), getFriendItem(p, friend));
			positions.put(positions.size(), friend);
		}
		Friend_InventoryListeners.setPositions(uuid, positions);
		// Buttons and then custom items go in after the friends and overwrite any slot they share.
		for (ItemStacks item : FRIENDS_BUTTONS) {
			inv.setItem(item.getSlot(), getFriendsItem(item, p));
		}
		ItemStacks.setCustomItems(inv, FRIEND_INVENTORY.section, p);
		p.openInventory(inv);
	}

	/**
	 * A button of the friends menu with %REQUESTS_COUNT% and %SORTING% filled in.
	 */
	public static ItemStack getFriendsItem(ItemStacks item, Player p) {
		UUID uuid = p.getUniqueId();
		ItemStack stack = ItemStacks.replace(item.getItem(p), "%REQUESTS_COUNT%", String.valueOf(Requestdata.getData(uuid).getSize()));
		// The stored sorting, 0 to 3, indexes the Sortings list, which therefore needs at least
		// four entries.
		String sorting = FileManager.CONFIG.getConfig().getStringList("Friends.FriendsInventory.SortingItem.Sortings").get(Options.getOptions(uuid).getSorting());
		// Sorting names are translated here because they come raw from the config list.
		return ItemStacks.replace(stack, "%SORTING%", ChatColor.translateAlternateColorCodes('&', sorting));
	}

	private static ItemStack getFriendItem(Player p, Frienddata.Friend friend) {
		// Only an online value of 1 picks the online template.
		ItemStacks text = friend.getOnline() == 1 ? ItemStacks.INV_FRIENDS_ONLINE_FRIEND : ItemStacks.INV_FRIENDS_OFFLINE_FRIEND;
		ItemStack item = ItemStacks.copyText(text.getItem(p), friend.getBasicHead());
		// A null or empty status shows the configured replacement.
		String status = friend.getStatus() != null && friend.getStatus().length() >= 1 ? friend.getStatus() : Configs.INV_FRIENDS_NO_STATUS_REPLACEMENT.getText();
		// %NAME% shows the nickname here, while the edit menu and its title use the real name.
		ItemStacks.replace(item, "%NAME%", friend.getNickname());
		ItemStacks.replace(item, "%SERVER%", String.valueOf(friend.getServer()));
		ItemStacks.replace(item, "%STATUS%", Configs.ALLOW_STATUS_COLOR.getBoolean() ? ChatColor.translateAlternateColorCodes('&', status) : status);
		ItemStacks.replace(item, "%FAVORITE%", onOff(friend.getFavorite()));
		return ItemStacks.replace(item, "%LAST_ONLINE%", formatDate(friend.getLastOnline()));
	}

	/*
	 * One friend's menu
	 */

	public static String getFriendEditTitle(Player p, Frienddata.Friend friend) {
		// getTitle fills the placeholders first, then %NAME% becomes the real name, so a nickname
		// change leaves the title unchanged and the listener still matches it.
		return PAPISpigotHandler.replace(FRIEND_EDIT_INVENTORY.getTitle(p, 0), "%NAME%", friend.getName());
	}

	/**
	 * A button of one friend's menu with %NAME%, %FAVORITE_STATUS% and %MESSAGES_STATUS% filled in.
	 */
	public static ItemStack getFriendEditItem(ItemStacks item, Player p, Frienddata.Friend friend) {
		ItemStack stack = ItemStacks.replace(item.getItem(p), "%NAME%", friend.getName());
		ItemStacks.replace(stack, "%FAVORITE_STATUS%", onOff(friend.getFavorite()));
		return ItemStacks.replace(stack, "%MESSAGES_STATUS%", onOff(friend.getCanSendMessages()));
	}

	public static void openFriendEditInventory(Player p, Frienddata.Friend friend) {
		// This menu and the request menu get no custom items.
		Inventory inv = Bukkit.createInventory(null, FRIEND_EDIT_INVENTORY.size, getFriendEditTitle(p, friend));
		for (ItemStacks item : FRIEND_EDIT_BUTTONS) {
			inv.setItem(item.getSlot(), getFriendEditItem(item, p, friend));
		}
		p.openInventory(inv);
	}

	/*
	 * Requests menu, read by Requests_InventoryListeners
	 */

	/**
	 * page is zero-based. A page past the last (the next-page button) shows the last one and says
	 * so.
	 */
	public static void openRequestsInventory(Player p, int page) {
		UUID uuid = p.getUniqueId();
		List<Requestdata.Request> requests = Requestdata.getData(uuid).getAll();
		// Oldest request first.
		requests.sort(Comparator.comparingLong(Requestdata.Request::getTimestamp));
		int last = getLastPage(requests.size(), REQUESTS_INVENTORY.getPerPage());
		// Page 0 is never past the last page, so callers that pass 0 never see this message.
		if (page > last) {
			p.sendMessage(Messages.GUI_NEXTPAGE_LAST.getMessage());
			page = Requests_InventoryListeners.setPage(uuid, last);
		}
		// %NAME% in the requests title is replaced after the other placeholders, with the viewer's
		// own name.
		Inventory inv = Bukkit.createInventory(null, REQUESTS_INVENTORY.size, REQUESTS_INVENTORY.getTitle(p, page + 1).replace("%NAME%", p.getName()));
		HashMap<String, Requestdata.Request> positions = new HashMap<>();
		for (Requestdata.Request request : getPage(requests, page, REQUESTS_INVENTORY.getPerPage())) {
			ItemStack item = getRequestItem(p, request);
			inv.setItem(positions.size(), item);
			// Unlike the friends menu, this map is keyed by the rendered display name, so a later
			// request whose name renders alike replaces the earlier one.
			positions.put(item.getItemMeta().getDisplayName(), request);
		}
		Requests_InventoryListeners.setPositions(uuid, positions);
		for (ItemStacks item : REQUESTS_BUTTONS) {
			// %REQUESTS_COUNT% counts all requests, not just the ones on this page.
			inv.setItem(item.getSlot(), ItemStacks.replace(item.getItem(p), "%REQUESTS_COUNT%", String.valueOf(requests.size())));
		}
		ItemStacks.setCustomItems(inv, REQUESTS_INVENTORY.section, p);
		p.openInventory(inv);
	}

	private static ItemStack getRequestItem(Player p, Requestdata.Request request) {
		// The request template gets %NAME% through getRequestEditItem, and copyText is given it
		// together with the sender's head from createBasicHead.
		ItemStack item = ItemStacks.copyText(getRequestEditItem(ItemStacks.INV_REQUESTS_REQUEST, p, request), ItemStacks.createBasicHead(request.getUuid()));
		String message = request.getMessage();
		// An empty message travels and is stored as "NULL".
		ItemStacks.replace(item, "%MESSAGE%", message == null || message.isEmpty() || message.equals("NULL") ? "-" : message);
		return ItemStacks.replace(item, "%DATE%", formatDate(request.getTimestamp()));
	}

	/*
	 * One request's menu
	 */

	public static String getRequestEditTitle(Player p, Requestdata.Request request) {
		return PAPISpigotHandler.replace(REQUEST_EDIT_INVENTORY.getTitle(p, 0), "%NAME%", request.getName());
	}

	/**
	 * A button of one request's menu with %NAME% filled in.
	 */
	public static ItemStack getRequestEditItem(ItemStacks item, Player p, Requestdata.Request request) {
		return ItemStacks.replace(item.getItem(p), "%NAME%", request.getName());
	}

	public static void openRequestEditInventory(Player p, Requestdata.Request request) {
		Inventory inv = Bukkit.createInventory(null, REQUEST_EDIT_INVENTORY.size, getRequestEditTitle(p, request));
		for (ItemStacks item : REQUEST_EDIT_BUTTONS) {
			inv.setItem(item.getSlot(), getRequestEditItem(item, p, request));
		}
		p.openInventory(inv);
	}

	/*
	 * Options menu, read by Options_InventoryListeners: the values are rendered as it renders them.
	 */

	public static void openOptionsInventory(Player p, Options opt) {
		Inventory inv = Bukkit.createInventory(null, OPTIONS_INVENTORY.size, OPTIONS_INVENTORY.getTitle(p, 0));
		for (ItemStacks item : OPTIONS_BUTTONS) {
			inv.setItem(item.getSlot(), getOptionsItem(item, p, opt));
		}
		ItemStacks.setCustomItems(inv, OPTIONS_INVENTORY.section, p);
		p.openInventory(inv);
	}

	private static ItemStack getOptionsItem(ItemStacks item, Player p, Options opt) {
		ItemStack stack = item.getItem(p);
		// allowJumping 1 shows on, 2 shows only favourites, and any other value shows off.
		String jumping = opt.getAllowJumping() == 1 ? Configs.OPTIONS_ON.getText() : opt.getAllowJumping() == 2 ? Configs.OPTIONS_JUMP_ONLY_FAV_STATUS.getText() : Configs.OPTIONS_OFF.getText();
		ItemStacks.replace(stack, "%OPTION_JUMPING_STATUS%", ChatColor.translateAlternateColorCodes('&', jumping));
		ItemStacks.replace(stack, "%OPTIONS_JUMPING_TPA%", opt.getJumptpa() == 1 ? Configs.OPTIONS_JUMP_TPA_ENABLED.getText() : Configs.OPTIONS_JUMP_TPA_DISABLED.getText());
		ItemStacks.replace(stack, "%OPTION_MESSAGES_STATUS%", onOff(opt.getReceiveMSG()));
		ItemStacks.replace(stack, "%OPTION_OFFLINEMODE_STATUS%", onOff(opt.getOffline()));
		ItemStacks.replace(stack, "%OPTION_PARTY_STATUS%", onOff(opt.getWantParty()));
		ItemStacks.replace(stack, "%OPTION_REQUESTS_STATUS%", onOff(opt.getReceiveRequests()));
		// The options status is shown as stored, with no & translation, unlike friend items when
		// colours are allowed.
		return ItemStacks.replace(stack, "%STATUS%", opt.getStatus() != null && opt.getStatus().length() >= 1 ? opt.getStatus() : Configs.INV_FRIENDS_NO_STATUS_REPLACEMENT.getText());
	}

	private static String onOff(int value) {
		// Only 1 is on; 0 and any other value are off.
		return ChatColor.translateAlternateColorCodes('&', value == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText());
	}

	private static String formatDate(long millis) {
		// Builds a new formatter on each call with the configured pattern, in the JVM's default
		// time zone; millis is epoch milliseconds.
		return new SimpleDateFormat(Configs.INV_FRIENDS_DATE_FORMAT.getText()).format(new Date(millis));
	}

}
