package de.ZenreVo.Party.Utilities;

import de.ZenreVo.FriendsSpigot.Utilities.FileManager;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The items of the party menus in party.yml, each a section under Party. with Material, Name, Lore
 * and Slot, built as ItemStacks builds those of config.yml. getItem keeps the menu's own
 * placeholders; the builder and the click listeners fill them in the same way.
 */
public enum PItemStacks {

	INV_CREATE_BACK("CreateInventory.BackItem"),
	INV_CREATE_CREATE("CreateInventory.CreateItem"),
	INV_PARTY_BACK("PartyInventory.BackItem"),
	INV_PARTY_LEAVE("PartyInventory.LeaveItem"),
	// The text of each member's head: %NAME% and %RANK%
	INV_PARTY_MEMBER("PartyInventory.MemberItem"),
	INV_EDIT_BACK("EditMemberInventory.BackItem"),
	INV_EDIT_PROMOTE("EditMemberInventory.PromoteItem"),
	INV_EDIT_DEMOTE("EditMemberInventory.DemoteItem"),
	INV_EDIT_REMOVE("EditMemberInventory.RemoveItem");

	private String path;
	private ItemStack item;
	private int slot;

	PItemStacks(String path) {
		this.path = "Party." + path;
	}

	/**
	 * A new copy, with PlaceholderAPI's placeholders for p filled in.
	 */
	public ItemStack getItem(Player p) {
		return ItemStacks.setPlaceholders(this.item.clone(), p);
	}

	public int getSlot() {
		return this.slot;
	}

	public static void loadItems() {
		for (PItemStacks entry : values()) {
			entry.item = ItemStacks.createItem(FileManager.PARTY.getConfig(), entry.path);
			entry.slot = FileManager.PARTY.getConfig().getInt(entry.path + ".Slot");
		}
	}

	/*
	 * Custom items of a party menu: inv is its section, e.g. "PartyInventory"; its CustomItems
	 * children each hold Material, Name, Lore, Slot and Command.
	 */

	public static int getItemCount(String inv) {
		return ItemStacks.getItemCount(FileManager.PARTY.getConfig(), customPath(inv));
	}

	public static ItemStack getCutomItem(String inv, int i, Player p) {
		return ItemStacks.getCustomItem(FileManager.PARTY.getConfig(), customPath(inv), i, p);
	}

	public static String getCustomCommand(String inv, int i) {
		return ItemStacks.getCustomCommand(FileManager.PARTY.getConfig(), customPath(inv), i);
	}

	public static void setCustomItems(Inventory inv, String invName, Player p) {
		ItemStacks.setCustomItems(inv, FileManager.PARTY.getConfig(), customPath(invName), p);
	}

	private static String customPath(String inv) {
		return "Party." + inv + ".CustomItems";
	}

}
