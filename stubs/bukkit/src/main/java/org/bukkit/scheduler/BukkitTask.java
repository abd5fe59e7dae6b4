// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

	int getTaskId();

	Plugin getOwner();

	boolean isSync();

	boolean isCancelled();

	/** Stops further runs; a run in progress is never interrupted. */
	void cancel();
}
