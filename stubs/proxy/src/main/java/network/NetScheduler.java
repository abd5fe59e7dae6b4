// Stand-in for the BungeeCord proxy's task scheduler, written from its callers in the project: async
// tasks run on a pool, delayed and repeating ones on a timer; cancel() never interrupts a running task.
package network;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class NetScheduler implements TaskScheduler {

	static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	};
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
	/** runAsync tasks not yet ended. */
	private final Set<Task> async = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(DAEMON);
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(4, DAEMON);
	private final Logger logger;

	public NetScheduler(Logger logger) {
		this.logger = logger;
	}

	class Task implements ScheduledTask, Runnable {
		final int id = ids.incrementAndGet();
		final Plugin owner;
		final Runnable task;
		final boolean repeating;
		volatile boolean cancelled;
		volatile Future<?> future;

		Task(Plugin owner, Runnable task, boolean repeating) {
			this.owner = owner;
			this.task = task;
			this.repeating = repeating;
			tasks.put(id, this);
		}

		@Override
		public void run() {
			if (cancelled) return;
			try {
				task.run();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Task " + id + " of " + owner.getDescription().getName() + " encountered an exception", t);
			}
			if (!repeating) tasks.remove(id);
			async.remove(this);
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public Plugin getOwner() {
			return owner;
		}

		@Override
		public Runnable getTask() {
			return task;
		}

		@Override
		public void cancel() {
			cancelled = true;
			tasks.remove(id);
			async.remove(this);
			Future<?> f = future;
			if (f != null) f.cancel(false);
		}
	}

	/** The id of the last task made so far. */
	int lastId() {
		return ids.get();
	}

	/** Whether a runAsync task made after the given id has not yet ended. */
	boolean busySince(int id) {
		for (Task t : async) {
			if (t.id > id) return true;
		}
		return false;
	}

	@Override
	public void cancel(int id) {
		Task t = tasks.get(id);
		if (t != null) t.cancel();
	}

	@Override
	public void cancel(ScheduledTask task) {
		task.cancel();
	}

	@Override
	public int cancel(Plugin plugin) {
		int n = 0;
		for (Task t : tasks.values()) {
			if (t.owner == plugin) {
				t.cancel();
				n++;
			}
		}
		return n;
	}

	@Override
	public ScheduledTask runAsync(Plugin owner, Runnable task) {
		Task t = new Task(owner, task, false);
		async.add(t);
		t.future = pool.submit(t);
		return t;
	}

	@Override
	public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
		Task t = new Task(owner, task, false);
		t.future = timer.schedule(() -> pool.execute(t), delay, unit);
		return t;
	}

	@Override
	public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
		Task t = new Task(owner, task, true);
		// A period of zero or less makes scheduleWithFixedDelay throw IllegalArgumentException,
		// where BungeeCord runs such a task once; repeating runs share the four timer threads.
		t.future = timer.scheduleWithFixedDelay(t, delay, period, unit);
		return t;
	}

	/**
	 * Throws, where BungeeCord hands out each plugin's executor service.
	 */
	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}
}
