package de.ZenreVo.FriendsSpigot.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The menu items of config.yml, each a section under Friends. with Material, Name, Lore (lines
 * split at //) and Slot. getItem keeps the menu's own placeholders; the builder and the click
 * listener fill them in the same way.
 */
public enum ItemStacks {

	// Friends menu
	INV_FRIENDS_ONLINE_FRIEND("FriendsInventory.OnlineFriendItem"),
	INV_FRIENDS_OFFLINE_FRIEND("FriendsInventory.OfflineFriendItem"),
	INV_FRIENDS_PREVIOUSPAGE("FriendsInventory.PreviousPageItem"),
	INV_FRIENDS_NEXTPAGE("FriendsInventory.NextPageItem"),
	INV_FRIENDS_REQUESTS("FriendsInventory.RequestsItem"),
	INV_FRIENDS_OPTIONS("FriendsInventory.OptionsItem"),
	INV_FRIENDS_PARTY("FriendsInventory.PartyItem"),
	INV_FRIENDS_SORTING("FriendsInventory.SortingItem"),
	INV_FRIENDS_ADD("FriendsInventory.AddItem"),

	// One friend
	INV_FRIEND_EDIT_FAVORITE("FriendEditInventory.FavoriteItem"),
	INV_FRIEND_EDIT_MESSAGES("FriendEditInventory.MessagesItem"),
	INV_FRIEND_EDIT_NICKNAME("FriendEditInventory.NicknameItem"),
	INV_FRIEND_EDIT_JUMP("FriendEditInventory.JumpItem"),
	INV_FRIEND_EDIT_INVITE("FriendEditInventory.InviteItem"),
	INV_FRIEND_EDIT_REMOVE("FriendEditInventory.RemoveItem"),
	INV_FRIEND_EDIT_BACK("FriendEditInventory.BackItem"),

	// Requests
	INV_REQUESTS_REQUEST("RequestsInventory.RequestItem"),
	INV_REQUESTS_ACCEPTALL("RequestsInventory.AcceptAllItem"),
	INV_REQUESTS_DENYALL("RequestsInventory.DenyAllItem"),
	INV_REQUESTS_BACK("RequestsInventory.BackItem"),
	INV_REQUESTS_NEXTPAGE("RequestsInventory.NextPageItem"),
	INV_REQUESTS_PREVIOUSPAGE("RequestsInventory.PreviousPageItem"),

	// One request
	INV_REQUEST_EDIT_ACCEPT("RequestEditInventory.AcceptItem"),
	INV_REQUEST_EDIT_DENY("RequestEditInventory.DenyItem"),
	INV_REQUEST_EDIT_BACK("RequestEditInventory.BackItem"),

	// Options
	INV_OPTIONS_BACK("OptionsInventory.BackItem"),
	INV_OPTIONS_JUMP("OptionsInventory.JumpItem"),
	INV_OPTIONS_MESSAGES("OptionsInventory.ReceiveMessagesItem"),
	INV_OPTIONS_OFFLINEMODE("OptionsInventory.OfflinemodeItem"),
	INV_OPTIONS_PARTY("OptionsInventory.PartyItem"),
	INV_OPTIONS_REQUESTS("OptionsInventory.ReceiveRequestsItem"),
	INV_OPTIONS_STATUS("OptionsInventory.StatusItem");

	private String path;
	private ItemStack item;
	private int slot;

	ItemStacks(String path) {
		this.path = "Friends." + path;
	}

	/**
	 * A new copy, with PlaceholderAPI's placeholders for p filled in.
	 */
	public ItemStack getItem(Player p) {
		return setPlaceholders(this.item.clone(), p);
	}

	public int getSlot() {
		return this.slot;
	}

	public static void loadItems() {
		FileConfiguration cfg = FileManager.CONFIG.getConfig();
		for (ItemStacks entry : values()) {
			entry.item = createItem(cfg, entry.path);
			entry.slot = cfg.getInt(entry.path + ".Slot");
		}
	}

	/**
	 * Builds the item of a config section: Material, Name and Lore (lines split at //), & colour
	 * codes translated. Name and Lore may be absent.
	 */
	public static ItemStack createItem(FileConfiguration cfg, String path) {
		ItemStack item = new ItemStack(Material.valueOf(cfg.getString(path + ".Material").toUpperCase()));
		ItemMeta meta = item.getItemMeta();
		if (cfg.getString(path + ".Name") != null) {
			meta.setDisplayName(color(cfg.getString(path + ".Name")));
		}
		if (cfg.getString(path + ".Lore") != null) {
			List<String> lore = new ArrayList<>();
			for (String line : cfg.getString(path + ".Lore").split("//")) {
				lore.add(color(line));
			}
			meta.setLore(lore);
		}
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Replaces placeholder by value in the item's name (through PAPISpigotHandler.replace, as the
	 * listeners do) and lore. Changes and returns the given item.
	 */
	public static ItemStack replace(ItemStack item, String placeholder, String value) {
		ItemMeta meta = item.getItemMeta();
		if (meta.hasDisplayName()) {
			meta.setDisplayName(PAPISpigotHandler.replace(meta.getDisplayName(), placeholder, value));
		}
		if (meta.hasLore()) {
			List<String> lore = new ArrayList<>();
			for (String line : meta.getLore()) {
				lore.add(PAPISpigotHandler.replace(line, placeholder, value));
			}
			meta.setLore(lore);
		}
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Fills PlaceholderAPI's placeholders for p into the item's name and lore. Changes and returns
	 * the given item.
	 */
	public static ItemStack setPlaceholders(ItemStack item, Player p) {
		ItemMeta meta = item.getItemMeta();
		if (meta.hasDisplayName()) {
			meta.setDisplayName(PAPISpigotHandler.setPlaceholders(p, meta.getDisplayName()));
		}
		if (meta.hasLore()) {
			List<String> lore = new ArrayList<>();
			for (String line : meta.getLore()) {
				lore.add(PAPISpigotHandler.setPlaceholders(p, line));
			}
			meta.setLore(lore);
		}
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Gives target the name and lore of from, e.g. a friend's head the text of a configured item.
	 * Changes and returns target.
	 */
	public static ItemStack copyText(ItemStack from, ItemStack target) {
		ItemMeta meta = target.getItemMeta();
		meta.setDisplayName(from.getItemMeta().getDisplayName());
		meta.setLore(from.getItemMeta().getLore());
		target.setItemMeta(meta);
		return target;
	}

	public static ItemStack createBasicHead(UUID uuid) {
		ItemStack head = new ItemStack(Material.PLAYER_HEAD);
		SkullMeta meta = (SkullMeta) head.getItemMeta();
		meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
		head.setItemMeta(meta);
		return head;
	}

	/*
	 * Custom items: path names a section whose children each hold Material, Name, Lore, Slot and
	 * Command (run by the clicking player, %NAME% = his name; "" runs nothing). Index i is the
	 * i-th child.
	 */

	public static int getItemCount(FileConfiguration cfg, String path) {
		return getCustomKeys(cfg, path).size();
	}

	public static ItemStack getCustomItem(FileConfiguration cfg, String path, int i, Player p) {
		return setPlaceholders(createItem(cfg, path + "." + getCustomKeys(cfg, path).get(i)), p);
	}

	public static String getCustomCommand(FileConfiguration cfg, String path, int i) {
		return cfg.getString(path + "." + getCustomKeys(cfg, path).get(i) + ".Command", "");
	}

	public static void setCustomItems(Inventory inv, FileConfiguration cfg, String path, Player p) {
		for (int i = 0; i < getItemCount(cfg, path); i++) {
			inv.setItem(cfg.getInt(path + "." + getCustomKeys(cfg, path).get(i) + ".Slot"), getCustomItem(cfg, path, i, p));
		}
	}

	private static List<String> getCustomKeys(FileConfiguration cfg, String path) {
		ConfigurationSection section = cfg.getConfigurationSection(path);
		return section == null ? new ArrayList<>() : new ArrayList<>(section.getKeys(false));
	}

	/*
	 * The same for the custom items of a menu in config.yml: inv is the menu's section, e.g.
	 * "OptionsInventory".
	 */

	public static int getItemCount(String inv) {
		return getItemCount(FileManager.CONFIG.getConfig(), customPath(inv));
	}

	public static ItemStack getCutomItem(String inv, int i, Player p) {
		return getCustomItem(FileManager.CONFIG.getConfig(), customPath(inv), i, p);
	}

	public static String getCustomCommand(String inv, int i) {
		return getCustomCommand(FileManager.CONFIG.getConfig(), customPath(inv), i);
	}

	public static void setCustomItems(Inventory inv, String invName, Player p) {
		setCustomItems(inv, FileManager.CONFIG.getConfig(), customPath(invName), p);
	}

	private static String customPath(String inv) {
		return "Friends." + inv + ".CustomItems";
	}

	private static String color(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}

}
