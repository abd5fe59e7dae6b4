/*
 * Loads party.yml once and walks each PInventoryBuilder menu; its section field, read by
 * reflection, names the Party.<section> block, whose title must be set. A menu's items are the
 * PItemStacks whose path lies in that block, except the member head, plus each key under its
 * CustomItems. Each item needs a valid Bukkit Material, a lore, a name no other item of the menu
 * uses, and a slot inside the menu's size that no other item takes. The member head, the edit menu
 * title and every PConfigs path are then checked on their own.
 */
package de.ZenreVo.Party;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.Party.Utilities.PConfigs;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;
import de.ZenreVo.Party.Utilities.PItemStacks;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * party.yml holds what the party menus read, and each menu's buttons and custom items can be told
 * apart: the click listeners find a button by its name, and an item put in a taken slot would hide
 * another.
 */
class PartyMenuFilesTest {

	private static final Configuration PARTY = ConfigurationProvider.getProvider(YamlConfiguration.class)
			.load(PartyMenuFilesTest.class.getResourceAsStream("/party.yml"));

	@Test
	void everyMenuHoldsItsItemsInDistinctSlotsAndNames() throws Exception {
		for (PInventoryBuilder inv : PInventoryBuilder.values()) {
			String menu = "Party." + field(inv, "section");
			assertFalse(PARTY.getString(menu + ".Title").isEmpty(), menu);
			int size = PARTY.getInt(menu + ".Size");
			Set<Integer> slots = new HashSet<>();
			Set<String> names = new HashSet<>();
			Set<String> items = new HashSet<>();
			for (PItemStacks item : PItemStacks.values())
				if (field(item, "path").startsWith(menu + ".") && item != PItemStacks.INV_PARTY_MEMBER)
					items.add(field(item, "path"));
			for (String key : PARTY.getSection(menu + ".CustomItems").getKeys()) {
				items.add(menu + ".CustomItems." + key);
				// Each custom item must name a command.
				assertFalse(PARTY.getString(menu + ".CustomItems." + key + ".Command").isEmpty(), key);
			}
			for (String item : items) {
				// valueOf throws IllegalArgumentException for an unknown name, which fails the
				// test.
				Material.valueOf(PARTY.getString(item + ".Material"));
				assertFalse(PARTY.getString(item + ".Lore").isEmpty(), item);
				assertTrue(names.add(PARTY.getString(item + ".Name")), item + " has the name of another item");
				// The default of -1 makes a missing Slot fail the range check. Example: in a menu
				// of size 27, slots 0 to 26 pass, and a second item on slot 13 fails because
				// slots.add returns false.
				int slot = PARTY.getInt(item + ".Slot", -1);
				assertTrue(slot >= 0 && slot < size && slots.add(slot), item + " has a free slot of its menu");
			}
		}
		Material.valueOf(PARTY.getString("Party.PartyInventory.MemberItem.Material"));
		// The set of names above cannot tell member heads apart, so each head's name must carry
		// %NAME%.
		assertTrue(PARTY.getString("Party.PartyInventory.MemberItem.Name").contains("%NAME%"), "each member's head has its own name");
		assertTrue(PARTY.getString("Party.EditMemberInventory.Title").contains("%NAME%"));
		for (PConfigs config : PConfigs.values())
			assertFalse(PARTY.getString(field(config, "path")).isEmpty(), config.name());
	}

	private static String field(Enum<?> constant, String name) throws Exception {
		Field field = constant.getDeclaringClass().getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(constant);
	}

}
