package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Base of the Redis publisher and subscriber. Every getJedis() call borrows a connection from the
 * pool; closing that Jedis hands it back.
 */
@SuppressWarnings("deprecation")
public abstract class RedisConnection implements Runnable {
	
	private String host;
	private int port;
	private String password;
	private JedisPool pool;
	private boolean connected = false;
	
	/**
	 * An empty password means the server needs none.
	 */
	public RedisConnection(String host, int port, String password) {
		this.host = host;
		this.port = port;
		this.password = password == null || password.isEmpty() ? null : password;
	}
	
	/**
	 * Builds the pool and checks it with one PING. A failure is printed and leaves it disconnected.
	 */
	public void connect() {
		pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT, password);
		try (Jedis jedis = pool.getResource()) {
			jedis.ping();
			connected = true;
		} catch (Exception ex) {
			System.out.println("Friends | [RedisSynchronizer] " + ex.getMessage());
			connected = false;
		}
	}
	
	/**
	 * Tells whether connect succeeded and the pool is still open; no connection is borrowed.
	 */
	public boolean isConnected() {
		return connected && pool != null && !pool.isClosed();
	}
	
	/**
	 * Null while not connected, so callers' null checks skip the work.
	 */
	public Jedis getJedis() {
		return isConnected() ? pool.getResource() : null;
	}
	
	public void disconnect() {
		connected = false;
		if (pool != null)
			pool.close();
	}
	
}
