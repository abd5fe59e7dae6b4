/*
 * Entry point of the Redis sync addon: onEnable sets up online validation and listeners only when
 * ExternalRedisSynchronizeLoader.validate accepts this class. The static fields share the
 * listener, publisher and validation checker with the rest of the package, and onDisable stops
 * each one that is non-null.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import de.ZenreVo.Friends.FriendExtension;

public class RedisSynchronizer extends FriendExtension {

	/**
	 * Set to true only after validation succeeds in onEnable, and cleared at the end of onDisable.
	 */
	public static boolean isEnabled = false;
	
	public static RedisSynchronizer instance;
	/**
	 * This class never assigns these fields, so onDisable checks each for null before stopping it.
	 */
	protected static RedisChannelListener channelListener;
	protected static RedisPublisher publisher;
	protected static OnlineValidationChecker validationChecker;

	public RedisSynchronizer(String name, String version, Boolean bool) {
		super(name, version);
	}

	/**
	 * Reports true when RedisBungee's PlayerJoinedNetworkEvent class can't be loaded, so the
	 * absence of RedisBungee is found by the exception.
	 */
	public boolean isNull() {
		try {
			if (Class.forName("com.imaginarycode.minecraft.redisbungee.events.PlayerJoinedNetworkEvent") == null)
				return true;
			return false;
		} catch (Exception ex) {
			return true;
		}
	}

	@Override
	public void onEnable() {
		// Setup below runs only when validate succeeds; otherwise the addon stays disabled.
		if (ExternalRedisSynchronizeLoader.validate(getClass())) {
			isEnabled = true;
			instance = this;
			validationChecker = new OnlineValidationChecker();
			validationChecker.startValidation();
			ExternalRedisSynchronizeLoader.registerListeners();
			System.out.println(
					"Friends | [RedisSynchronizer] Connection successfully established! (v" + getVersion() + ")");
		}
	}

	@Override
	public void onDisable() {
		if (channelListener != null)
			channelListener.disconnect();
		if (publisher != null)
			publisher.disconnect();
		if (validationChecker != null)
			validationChecker.stopValidation();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isEnabled = false;
	}
	
	public static RedisPublisher getPublisher() {
		return publisher;
	}

}
