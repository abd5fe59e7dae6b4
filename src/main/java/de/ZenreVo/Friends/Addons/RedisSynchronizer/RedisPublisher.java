/*
 * Queues outgoing "redis_friends" messages from any thread and sends them in order from a single
 * async loop. The loop polls about once per millisecond while the connection lasts. get, set and
 * exists call Jedis directly on the caller's thread.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import de.ZenreVo.FriendsBungee.FriendsBungee;

import java.util.concurrent.ConcurrentLinkedDeque;

import net.md_5.bungee.api.scheduler.ScheduledTask;

import redis.clients.jedis.Jedis;

public class RedisPublisher extends RedisConnection {

	/**
	 * The concurrent deque lets callers add at the tail while run takes from the head, so messages
	 * are published in the order they were queued.
	 */
	private ConcurrentLinkedDeque<String> informationsToPublish = new ConcurrentLinkedDeque<>();
	private ScheduledTask task;

	public RedisPublisher(String host, int port, String password) {
		super(host, port, password);
	}

	public void startSynchronizing() {
		task = FriendsBungee.getInstance().getProxy().getScheduler().runAsync(FriendsBungee.getInstance(), this);
	}

	public void publish(String message) {
		informationsToPublish.add(message);
	}

	public boolean exists(String key) {
		return getJedis().exists(key);
	}

	public void set(String key, String value) {
		getJedis().set(key, value);
	}

	@Override
	public void disconnect() {
		if (getJedis() != null)
			getJedis().disconnect();
		if (task != null)
			task.cancel();
	}

	public String get(String key) {
		return getJedis().get(key);
	}

	@Override
	public void run() {
		while (isConnected()) {
			if (!informationsToPublish.isEmpty()) {
				// Only this loop removes elements, so the deque can't empty between the isEmpty
				// check and removeFirst.
				String toPublish = informationsToPublish.removeFirst();
				Jedis jedis = null;
				try {
					jedis = getJedis();
					jedis.publish("redis_friends", toPublish);
				} catch (Exception ex) {
					// The message was already taken from the queue, so a failed publish loses it;
					// continue skips the sleep, and finally still closes the connection.
					continue;
				} finally {
					if (jedis != null)
						jedis.close();
				}
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}

}
