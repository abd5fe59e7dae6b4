// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.ItemStack;

/** Converts between the API item and the server's own item (each call copies). */
public final class CraftItemStack {

	private CraftItemStack() {
	}

	public static net.minecraft.server.v1_16_R3.ItemStack asNMSCopy(ItemStack original) {
		return new net.minecraft.server.v1_16_R3.ItemStack(original == null ? null : original.clone());
	}

	public static ItemStack asBukkitCopy(net.minecraft.server.v1_16_R3.ItemStack original) {
		return original == null || original.getBukkitItem() == null ? null : original.getBukkitItem().clone();
	}
}
