// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * An online player. Holds only the permission nodes given (not op); prints what the player
 * receives: messages, sounds, menus.
 */
public class CraftPlayer implements Player {

	private final CraftServer server;
	private final UUID uuid;
	private final String name;
	private final Set<String> permissions = ConcurrentHashMap.newKeySet();
	/** The player's own inventory view, shown while no menu is open. */
	private final CraftInventoryView ownView;
	private volatile CraftInventoryView openView;
	private float exp;
	private int level;

	public CraftPlayer(CraftServer server, UUID uuid, String name) {
		this.server = server;
		this.uuid = uuid;
		this.name = name;
		this.ownView = new CraftInventoryView(this, new CraftInventory(null, InventoryType.CRAFTING, 5, "Crafting"));
	}

	public void addPermission(String node) {
		permissions.add(node.toLowerCase(Locale.ROOT));
	}

	/** The open menu's view, or null. */
	public CraftInventoryView getOpenMenu() {
		return openView;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	public boolean isOnline() {
		return server.getPlayer(uuid) == this;
	}

	@Override
	public Player getPlayer() {
		return isOnline() ? this : null;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] ", message);
	}

	@Override
	public boolean hasPermission(String node) {
		// Only added nodes count; permission defaults, which Bukkit grants to players for nodes
		// declared default true, are not consulted.
		return permissions.contains(node.toLowerCase(Locale.ROOT));
	}

	@Override
	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	@Override
	public Location getLocation() {
		// Always the same fixed position, unlike CraftBukkit, which returns where the player
		// stands.
		return new Location(0, 64, 0);
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Prints the sound's name instead of playing it; location, volume and pitch are ignored.
		server.print("[" + name + "] ", "sound " + sound.name());
	}

	@Override
	public float getExp() {
		return exp;
	}

	@Override
	public void setExp(float exp) {
		this.exp = exp;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		server.sendPluginMessage(this, source, channel, message);
	}

	@Override
	public InventoryView getOpenInventory() {
		CraftInventoryView view = openView;
		return view != null ? view : ownView;
	}

	/** Prints the menu: its title and size, then each filled slot with name and lore. */
	@Override
	public InventoryView openInventory(Inventory inventory) {
		closeMenu(false);
		CraftInventory inv = (CraftInventory) inventory;
		// No InventoryOpenEvent is fired, unlike CraftBukkit, where cancelling that event keeps
		// the menu from opening.
		CraftInventoryView view = new CraftInventoryView(this, inv);
		openView = view;
		String prefix = "[" + name + "] ";
		server.print(prefix, "menu \"" + inv.getTitle() + "\" (" + inv.getSize() + ")");
		for (int slot = 0; slot < inv.getSize(); slot++) {
			ItemStack item = inv.getItem(slot);
			if (item == null) {
				continue;
			}
			StringBuilder line = new StringBuilder("  ").append(slot).append(": ");
			line.append(item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType().name());
			if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
				for (String lore : item.getItemMeta().getLore()) {
					line.append(" | ").append(lore);
				}
			}
			server.print(prefix, line.toString());
		}
		return view;
	}

	@Override
	public void closeInventory() {
		closeMenu(true);
	}

	/** Closes the open menu: prints "menu closed" if asked, then fires InventoryCloseEvent. */
	void closeMenu(boolean print) {
		CraftInventoryView view = openView;
		if (view == null) {
			return;
		}
		openView = null;
		if (print) {
			server.print("[" + name + "] ", "menu closed");
		}
		server.getPluginManager().callEvent(new InventoryCloseEvent(view));
	}

	@Override
	public String toString() {
		return "CraftPlayer{name=" + ChatColor.stripColor(name) + "}";
	}
}
