// Stand-in for the AnvilGUI library, written from its callers in this project.
package net.wesjd.anvilgui;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * An anvil menu whose left item is named with the text. Taking the result (slot 2, named with the
 * player's text) calls the completion function with that text.
 */
public class AnvilGUI {

	private final Player player;
	private final Inventory inventory;
	private final BiFunction<Player, String, Response> completeFunction;
	private final Consumer<Player> closeListener;

	private final Listener listener = new Listener() {

		@EventHandler
		public void onInventoryClick(InventoryClickEvent e) {
			if (e.getInventory() != inventory) {
				return;
			}
			e.setCancelled(true);
			if (e.getRawSlot() != 2) {
				return;
			}
			ItemStack clicked = e.getCurrentItem();
			String text = clicked != null && clicked.hasItemMeta() ? clicked.getItemMeta().getDisplayName() : "";
			Response response = completeFunction.apply(player, text);
			if (response.text != null) {
				inventory.setItem(0, named(inventory.getItem(0), response.text));
			} else {
				player.closeInventory();
			}
		}

		@EventHandler
		public void onInventoryClose(InventoryCloseEvent e) {
			if (e.getInventory() != inventory) {
				return;
			}
			HandlerList.unregisterAll(this);
			if (closeListener != null) {
				closeListener.accept(player);
			}
		}
	};

	private AnvilGUI(Plugin plugin, Player player, String title, ItemStack itemLeft, String text,
			BiFunction<Player, String, Response> completeFunction, Consumer<Player> closeListener) {
		this.player = player;
		this.completeFunction = completeFunction;
		this.closeListener = closeListener;
		// A plain Bukkit anvil inventory. The library instead opens its own anvil container
		// through version-specific server code.
		this.inventory = Bukkit.createInventory(null, InventoryType.ANVIL, title);
		inventory.setItem(0, named(itemLeft, text));
		Bukkit.getPluginManager().registerEvents(listener, plugin);
		player.openInventory(inventory);
	}

	private static ItemStack named(ItemStack item, String text) {
		ItemStack copy = item == null ? new ItemStack(Material.PAPER) : item.clone();
		ItemMeta meta = copy.getItemMeta();
		meta.setDisplayName(text);
		copy.setItemMeta(meta);
		return copy;
	}

	public void closeInventory() {
		player.closeInventory();
	}

	public Inventory getInventory() {
		return inventory;
	}

	public static class Builder {

		private BiFunction<Player, String, Response> completeFunction;
		private Consumer<Player> closeListener;
		private Plugin plugin;
		private String title = "Repair & Name";
		private String itemText;
		private ItemStack itemLeft;

		public Builder onComplete(BiFunction<Player, String, Response> completeFunction) {
			this.completeFunction = completeFunction;
			return this;
		}

		public Builder onClose(Consumer<Player> closeListener) {
			this.closeListener = closeListener;
			return this;
		}

		public Builder plugin(Plugin plugin) {
			this.plugin = plugin;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder text(String text) {
			this.itemText = text;
			return this;
		}

		public Builder itemLeft(ItemStack item) {
			this.itemLeft = item;
			return this;
		}

		public AnvilGUI open(Player player) {
			if (plugin == null || completeFunction == null || player == null) {
				throw new IllegalArgumentException("plugin, onComplete and player are required");
			}
			return new AnvilGUI(plugin, player, title, itemLeft, itemText == null ? "" : itemText, completeFunction, closeListener);
		}
	}

	public static class Response {

		private final String text;

		private Response(String text) {
			this.text = text;
		}

		/** Closes the menu. */
		public static Response close() {
			return new Response(null);
		}

		/** Keeps the menu open, its item now named with the text. */
		public static Response text(String text) {
			return new Response(text);
		}
	}
}
