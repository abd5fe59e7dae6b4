package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.NetworkHarness;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Redis sync: a Jedis client plays another proxy on redis_friends, against the real Redis.
 */
class RedisSyncIT {

	private static final String RHEA = uuid("Rhea"), ROLF = uuid("Rolf"), RUTH = uuid("Ruth"), REMO = uuid("Remo");
	private final List<String> published = new ArrayList<>();

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static NetworkHarness network(int redisPort) throws Exception {
		String config = new String(RedisSyncIT.class.getResourceAsStream("/config_bungee.yml").readAllBytes(), StandardCharsets.UTF_8);
		NetworkHarness net = new NetworkHarness(Map.of("plugins/FriendsPremium/config_bungee.yml", config.replace("RedisBungee: false", "RedisBungee: true").getBytes(StandardCharsets.UTF_8),
				"plugins/FriendsPremium/redis_connection_conf.yml", ("Data:\n  Host: 127.0.0.1\n  Port: " + redisPort + "\n  Password: ''\n").getBytes(StandardCharsets.UTF_8)));
		for (String name : new String[] { "Rhea", "Rolf", "Ruth" }) {
			for (String node : new String[] { "Friends.FriendLimit.*", "Friends.Commands.*", "Party.Commands.*" })
				net.send("perm " + name + " " + node);
			net.send("join " + name);
		}
		return net;
	}

	/** Waits for a message on redis_friends that starts with the prefix. */
	private String published(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (published) {
			while (published.stream().noneMatch(m -> m.startsWith(prefix)) && System.currentTimeMillis() < end)
				published.wait(200);
			return published.stream().filter(m -> m.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(prefix + " not in " + published));
		}
	}

	@Test
	void localEventsArePublishedAndOtherProxiesMessagesApplied() throws Exception {
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onMessage(String channel, String message) {
				synchronized (published) {
					published.add(message);
					published.notifyAll();
				}
			}
		};
		Thread subscriber = new Thread(() -> {
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
				jedis.subscribe(listener, "redis_friends");
			}
		});
		subscriber.start();
		try (NetworkHarness net = network(6379); Jedis proxy2 = new Jedis("127.0.0.1", 6379)) {
			net.send("Rhea /friends add Rolf");
			published("REQUEST:" + RHEA + ":Rhea:" + ROLF + ":");
			net.send("Rolf /friends accept Rhea");
			published("ACCEPT:" + RHEA + ":Rolf:" + ROLF + ":");
			net.send("Rhea /friends msg Rolf a: b");
			assertTrue(published("MSG:" + ROLF + ":Rhea:").endsWith("a[$%&&/(] b:" + RHEA));
			net.await("[Rolf] MSG | Rhea -> Rolf >> a: b", 10);
			net.send("Rhea /party invite Rolf");
			String party = published("INVITE:" + ROLF + ":" + RHEA + ":Rhea:").split(":")[4];
			net.send("Rolf /party accept Rhea");
			published("JOINPARTY:" + party + ":" + ROLF + ":Rolf");

			net.sql("insert into friends_playerdata(uuid,name,lastOnline,server,online) values (?,'Remo',0,'game',1)", REMO);
			net.sql("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party) values (?,0,1,1,0,'',1,1)", REMO);
			net.sql("insert into friends_frienddata values (?,?,0,0,'Rhea',1)", REMO, RHEA);
			proxy2.publish("redis_friends", "REQUEST:" + REMO + ":Remo:" + RUTH + ":yo");
			net.await("[Ruth] [Friends] You received a friend request from Remo!", 10);
			proxy2.publish("redis_friends", "ACCEPT:" + RHEA + ":Remo:" + REMO + ":0:game:");
			net.await("[Rhea] [Friends] You are now friends with Remo!", 10);
			proxy2.publish("redis_friends", "MSG:" + RHEA + ":Remo:&7hi[$%&&/(] Rhea:" + REMO);
			net.await("[Rhea] hi: Rhea", 10);
			net.send("Rhea /r back");
			assertTrue(published("MSG:" + REMO + ":Rhea:").endsWith("back:" + RHEA));
			proxy2.publish("redis_friends", "FRIENDCHAT:" + REMO + ":Remo:@hey[$%&&/(] all");
			net.await("[Rhea] FC | Remo >> hey: all", 10);
			proxy2.publish("redis_friends", "INVITE:" + RUTH + ":" + REMO + ":Remo:" + party + ":0");
			net.await("[Ruth] [Party] Remo invited you to a party! Use /party accept Remo", 10);
			proxy2.publish("redis_friends", "JOINPARTY:" + party + ":" + REMO + ":Remo");
			net.await("[Rhea] [Party] Remo joined the party!", 10);
			proxy2.publish("redis_friends", "PROMOTE:" + party + ":" + ROLF + ":Rolf");
			net.await("[Rolf] [Party] You are now a leader of the party!", 10);
			proxy2.publish("redis_friends", "PCHANGE:" + party + ":game");
			net.await("[Rolf] [Party] Your party is entering the server game!", 10);
			proxy2.publish("redis_friends", "LEAVE:" + party + ":" + REMO + ":Remo");
			net.await("[Rhea] [Party] Remo left the party!", 10);
			proxy2.publish("redis_friends", "OFFLINE:" + REMO);
			net.await("friends:spigot: OFFLINE | " + RHEA + " | " + REMO, 10);
			proxy2.publish("redis_friends", "REMOVE:" + RHEA + ":" + REMO);
			net.await("[Rhea] [Friends] You are no longer friends with Remo!", 10);
		} finally {
			listener.unsubscribe();
		}
	}

	@Test
	void withoutRedisTheAddonStaysOffAndFriendsStillWork() throws Exception {
		try (NetworkHarness net = network(1)) {
			assertTrue(net.output().contains("Friends | [RedisSynchronizer] Cannot establish connection to Redis!"));
			net.send("Rhea /friends add Rolf");
			net.await("[Rolf] [Friends] You received a friend request from Rhea!", 10);
		}
	}
}
