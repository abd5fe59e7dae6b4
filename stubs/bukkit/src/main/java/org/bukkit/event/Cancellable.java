// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event;

public interface Cancellable {

	boolean isCancelled();

	void setCancelled(boolean cancel);
}
