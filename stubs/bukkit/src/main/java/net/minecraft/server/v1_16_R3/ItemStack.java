// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package net.minecraft.server.v1_16_R3;

/** The server's item, here only a holder of an API item copy (see CraftItemStack). */
public final class ItemStack {

	private final org.bukkit.inventory.ItemStack item;

	public ItemStack(org.bukkit.inventory.ItemStack item) {
		this.item = item;
	}

	public org.bukkit.inventory.ItemStack getBukkitItem() {
		return item;
	}
}
