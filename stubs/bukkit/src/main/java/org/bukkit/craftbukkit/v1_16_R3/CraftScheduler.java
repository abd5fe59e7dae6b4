// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the server's main thread, async ones on a pool; delays and periods count ticks
 * of 50 ms. cancel() only stops further runs.
 */
public class CraftScheduler implements BukkitScheduler {

	private final CraftServer server;
	private final ScheduledExecutorService timer;
	private final ExecutorService async;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
	/** Async tasks started without delay that have not finished yet. */
	private final AtomicInteger activeAsync = new AtomicInteger();
	private final ThreadLocal<Boolean> onAsyncThread = ThreadLocal.withInitial(() -> false);

	public CraftScheduler(CraftServer server) {
		this.server = server;
		this.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, server.getName() + " timer"));
		AtomicInteger n = new AtomicInteger();
		this.async = Executors.newCachedThreadPool(r -> daemon(r, server.getName() + " async-" + n.incrementAndGet()));
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	boolean isAsyncThread() {
		return onAsyncThread.get();
	}

	int getActiveAsync() {
		return activeAsync.get();
	}

	private final class Task implements BukkitTask {

		private final int id = ids.incrementAndGet();
		private final Plugin owner;
		private final Runnable runnable;
		private final boolean sync;
		private final boolean repeating;
		private volatile boolean cancelled;
		private volatile Future<?> future;

		Task(Plugin owner, Runnable runnable, boolean sync, boolean repeating) {
			this.owner = owner;
			this.runnable = runnable;
			this.sync = sync;
			this.repeating = repeating;
		}

		void fire() {
			if (sync) {
				server.runOnMain(this::runOnce);
			} else {
				async.execute(() -> {
					onAsyncThread.set(true);
					runOnce();
				});
			}
		}

		void runOnce() {
			try {
				if (!cancelled) {
					runnable.run();
				}
			} catch (Throwable ex) {
				server.getLogger().log(Level.WARNING, "Plugin " + owner.getName() + " generated an exception while executing task " + id, ex);
			} finally {
				if (!repeating) {
					tasks.remove(id);
				}
			}
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public Plugin getOwner() {
			return owner;
		}

		@Override
		public boolean isSync() {
			return sync;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void cancel() {
			cancelled = true;
			tasks.remove(id);
			Future<?> f = future;
			if (f != null) {
				f.cancel(false);
			}
		}
	}

	private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
		// Bukkit rejects a null plugin with IllegalArgumentException and a disabled one with
		// IllegalPluginAccessException, not IllegalStateException.
		if (plugin == null || !plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		}
		// A period of 0 runs the task once here, while CraftBukkit treats it as 1 tick and
		// repeats.
		Task task = new Task(plugin, runnable, sync, period > 0);
		tasks.put(task.id, task);
		if (period > 0) {
			// Runs follow wall-clock time on the timer thread, not server ticks as in CraftBukkit,
			// so sync runs keep being queued on the main thread even while it lags.
			task.future = timer.scheduleAtFixedRate(task::fire, Math.max(delay, 0) * 50, period * 50, TimeUnit.MILLISECONDS);
		} else if (delay > 0) {
			task.future = timer.schedule(task::fire, delay * 50, TimeUnit.MILLISECONDS);
		} else if (sync) {
			task.fire();
		} else {
			activeAsync.incrementAndGet();
			async.execute(() -> {
				onAsyncThread.set(true);
				try {
					task.runOnce();
				} finally {
					activeAsync.decrementAndGet();
				}
			});
		}
		return task;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, true, 0, 0);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, false, 0, 0);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, true, delay, 0);
	}

	@Override
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, false, delay, 0);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, true, delay, period);
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, false, delay, period);
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		for (Task task : tasks.values()) {
			if (task.owner == plugin) {
				task.cancel();
			}
		}
	}
}
