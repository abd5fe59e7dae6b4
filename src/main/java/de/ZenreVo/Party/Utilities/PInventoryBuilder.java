package de.ZenreVo.Party.Utilities;

import de.ZenreVo.FriendsSpigot.Utilities.FileManager;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.PAPISpigotHandler;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Caching.Partydata.Member;
import de.ZenreVo.Party.Listeners.Party_InventoryListeners;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The party menus of party.yml (Party.<section>.Title and Size). The click listeners find a menu by
 * its title and a button by its name, so both are rendered here as they rebuild them.
 */
public enum PInventoryBuilder {

	PARTY_CREATE("CreateInventory"), PARTY_PARTY("PartyInventory"), PARTY_EDIT_MEMBER("EditMemberInventory");

	private static final PItemStacks[] EDIT_BUTTONS = { PItemStacks.INV_EDIT_PROMOTE, PItemStacks.INV_EDIT_DEMOTE,
			PItemStacks.INV_EDIT_REMOVE };

	private String section;
	private String title;
	private int size;

	PInventoryBuilder(String section) {
		this.section = section;
	}

	/**
	 * The edit menu's title still holds %NAME%, the member's name, filled in when it opens.
	 */
	public String getTitle(Player p) {
		return PAPISpigotHandler.setPlaceholders(p, this.title);
	}

	public static void loadInventorys() {
		for (PInventoryBuilder inv : values()) {
			inv.title = ChatColor.translateAlternateColorCodes('&', FileManager.PARTY.getConfig().getString("Party." + inv.section + ".Title"));
			inv.size = FileManager.PARTY.getConfig().getInt("Party." + inv.section + ".Size");
		}
	}

	public static void openCreateInventory(Player p) {
		Inventory inv = PARTY_CREATE.create(p, PARTY_CREATE.getTitle(p));
		inv.setItem(PItemStacks.INV_CREATE_BACK.getSlot(), PItemStacks.INV_CREATE_BACK.getItem(p));
		inv.setItem(PItemStacks.INV_CREATE_CREATE.getSlot(), PItemStacks.INV_CREATE_CREATE.getItem(p));
		p.openInventory(inv);
	}

	/**
	 * The members' heads fill the free slots; each head's name is the identifier that
	 * Party_InventoryListeners looks for. Without a party (the viewer was just removed from it) the
	 * create menu opens instead.
	 */
	public static void openPartyInventory(Player p, Partydata pdata) {
		if (pdata == null) {
			openCreateInventory(p);
			return;
		}
		Inventory inv = PARTY_PARTY.create(p, PARTY_PARTY.getTitle(p));
		inv.setItem(PItemStacks.INV_PARTY_BACK.getSlot(), PItemStacks.INV_PARTY_BACK.getItem(p));
		inv.setItem(PItemStacks.INV_PARTY_LEAVE.getSlot(), PItemStacks.INV_PARTY_LEAVE.getItem(p));
		HashMap<String, Member> positions = new HashMap<>();
		for (Member member : pdata.getAll()) {
			if (inv.firstEmpty() < 0) {
				break;
			}
			ItemStack item = getMemberItem(p, member);
			positions.put(item.getItemMeta().getDisplayName(), member);
			inv.setItem(inv.firstEmpty(), item);
		}
		Party_InventoryListeners.setPositions(p.getUniqueId(), positions);
		p.openInventory(inv);
	}

	private static ItemStack getMemberItem(Player p, Member member) {
		ItemStack item = ItemStacks.copyText(PItemStacks.INV_PARTY_MEMBER.getItem(p), ItemStacks.createBasicHead(member.getUuid()));
		ItemStacks.replace(item, "%NAME%", member.getName());
		return ItemStacks.replace(item, "%RANK%", member.getLeader() == 1 ? PConfigs.RANK_LEADER.getText() : PConfigs.RANK_MEMBER.getText());
	}

	/**
	 * Title and buttons with %NAME% filled with the member's name, as EditMember_InventoryListeners
	 * rebuilds them.
	 */
	public static void openEditInventory(Player p, Member member) {
		Inventory inv = PARTY_EDIT_MEMBER.create(p, PAPISpigotHandler.replace(PARTY_EDIT_MEMBER.getTitle(p), "%NAME%", member.getName()));
		inv.setItem(PItemStacks.INV_EDIT_BACK.getSlot(), PItemStacks.INV_EDIT_BACK.getItem(p));
		for (PItemStacks item : EDIT_BUTTONS) {
			inv.setItem(item.getSlot(), ItemStacks.replace(item.getItem(p), "%NAME%", member.getName()));
		}
		p.openInventory(inv);
	}

	private Inventory create(Player p, String title) {
		Inventory inv = Bukkit.createInventory(null, this.size, title);
		PItemStacks.setCustomItems(inv, this.section, p);
		return inv;
	}

}
