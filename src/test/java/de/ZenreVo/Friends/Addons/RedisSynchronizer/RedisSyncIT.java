/*
 * Checks both directions of the redis_friends channel with the Redis addon switched on. A
 * background Jedis subscriber collects what this proxy publishes into the shared published list,
 * which published(prefix) polls under that list's monitor. A second Jedis connection publishes
 * messages the way another proxy would, and the test waits for their visible effects in the
 * NetworkHarness output or the database. Each test builds its own network through network(port),
 * and the last test points it at port 1 so the addon cannot connect.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.NetworkHarness;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Redis sync: a Jedis client plays another proxy on redis_friends, against the real Redis.
 */
class RedisSyncIT {

	/** Player names of this run only (local Rhea, Rolf, Ruth; Remo and Rune on the other proxy), as other runs may share the channel. */
	private static final String TAG = String.valueOf(100000 + new Random().nextInt(900000)), RH = "Rhea" + TAG, RO = "Rolf" + TAG, RU = "Ruth" + TAG, RE = "Remo" + TAG, RN = "Rune" + TAG;
	/**
	 * Version 3 UUIDs from "OfflinePlayer:" plus the name, so ids in SQL rows and expected
	 * messages can be computed from the names; TAG lies between 100000 and 999999, so every tagged
	 * name is six digits longer than its base.
	 */
	private static final String RHEA = uuid(RH), ROLF = uuid(RO), RUTH = uuid(RU), REMO = uuid(RE), RUNE = uuid(RN);
	/**
	 * Every message seen on redis_friends, appended by the subscriber thread and read by
	 * published(); all access synchronizes on the list itself, which is also the wait/notify
	 * monitor.
	 */
	private final List<String> published = new ArrayList<>();

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static NetworkHarness network(int redisPort) throws Exception {
		String config = new String(RedisSyncIT.class.getResourceAsStream("/config_bungee.yml").readAllBytes(), StandardCharsets.UTF_8);
		NetworkHarness net = new NetworkHarness(Map.of("plugins/FriendsPremium/config_bungee.yml", config.replace("RedisBungee: false", "RedisBungee: true").getBytes(StandardCharsets.UTF_8),
				"plugins/FriendsPremium/redis_connection_conf.yml", ("Data:\n  Host: 127.0.0.1\n  Port: " + redisPort + "\n  Password: ''\n").getBytes(StandardCharsets.UTF_8)));
		for (String name : new String[] { RH, RO, RU }) {
			for (String node : new String[] { "Friends.FriendLimit.*", "Friends.Commands.*", "Party.Commands.*" })
				net.send("perm " + name + " " + node);
			net.send("join " + name);
		}
		return net;
	}

	/** Waits for a message on redis_friends that starts with the prefix. */
	private String published(String prefix) throws InterruptedException {
		// Ten-second deadline; wait(200) releases the monitor so the subscriber can add, and the
		// loop rechecks after a notifyAll or 200 ms. On timeout the final search throws an
		// AssertionError listing everything received; otherwise the first matching message wins.
		long end = System.currentTimeMillis() + 10000;
		synchronized (published) {
			while (published.stream().noneMatch(m -> m.startsWith(prefix)) && System.currentTimeMillis() < end)
				published.wait(200);
			return published.stream().filter(m -> m.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(prefix + " not in " + published));
		}
	}

	@Test
	void localEventsArePublishedAndOtherProxiesMessagesApplied() throws Exception {
		// onMessage runs on the subscriber thread, and notifyAll wakes any published() call
		// waiting on the list.
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onMessage(String channel, String message) {
				synchronized (published) {
					published.add(message);
					published.notifyAll();
				}
			}
		};
		// subscribe blocks this thread until listener.unsubscribe() in the finally block, after
		// which try-with-resources closes its connection.
		new Thread(() -> {
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
				jedis.subscribe(listener, "redis_friends");
			}
		}).start();
		// proxy2 only publishes as the other proxy; a Redis connection in subscribed state cannot
		// publish, so the subscriber's connection is not reused.
		try (NetworkHarness net = network(6379); Jedis proxy2 = new Jedis("127.0.0.1", 6379)) {
			net.send(RH + " /friends add " + RO);
			// Fields are colon-separated; the prefix pins the leading fields and leaves the rest
			// of the message open.
			published("REQUEST:" + RHEA + ":" + RH + ":" + ROLF + ":");
			net.send(RO + " /friends accept " + RH);
			published("ACCEPT:" + RHEA + ":" + RO + ":" + ROLF + ":");
			net.send(RH + " /friends msg " + RO + " a: b");
			// The text "a: b" holds the field separator, so its colon travels as the marker in the
			// expected suffix, and the sender's uuid comes last.
			assertTrue(published("MSG:" + ROLF + ":" + RH + ":").endsWith("a[$%&&/(] b:" + RHEA));
			net.await("[" + RO + "] MSG | " + RH + " -> " + RO + " >> a: b", 10);
			// A party made in the server's menu gets its row as one made by an invite does.
			do {
				Thread.sleep(100);
				net.send(RH + " /partygui");
			} while (net.await("[" + RH + "] ", 5).contains("not fully loaded"));
			// Slot 13 of that menu creates the party; its id is whatever follows the "NEWPARTY | "
			// marker in that line.
			net.send("click " + RH + " 13");
			String party = net.await("NEWPARTY | ", 10).replaceAll(".*NEWPARTY \\| ", "");
			assertEquals(List.of(Map.of("server", "lobby")), net.sql("select server from fparty_parties where party_id = ?", party));
			net.send(RH + " /party invite " + RO);
			published("INVITE:" + ROLF + ":" + RHEA + ":" + RH + ":" + party + ":");
			net.await("[" + RO + "] [Party] " + RH + " invited you", 10);
			net.send(RO + " /party accept " + RH);
			published("JOINPARTY:" + party + ":" + ROLF + ":" + RO);
			// The echo of each comes back to this proxy and delivers (the commands leave that to it), so each shows once.
			net.await("PARTYACCEPT_REDIS | " + RHEA + " | " + ROLF, 10);
			for (String notice : new String[] { "[Party] " + RH + " invited you", "[Party] " + RO + " joined the party!" })
				assertEquals(1, net.output().stream().filter(l -> l.contains(notice)).count(), notice);

			// Remo exists for this proxy only as database rows (online on game, options, a
			// friendship with Rhea); he never joins the harness.
			net.sql("insert into friends_playerdata(uuid,name,lastOnline,server,online) values (?,?,0,'game',1)", REMO, RE);
			net.sql("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party) values (?,0,1,1,0,'',1,1)", REMO);
			net.sql("insert into friends_frienddata values (?,?,0,0,?,1)", REMO, RHEA, RH);
			proxy2.publish("redis_friends", "DENY"); // too few fields: skipped, and the steps below still arrive
			// Each step publishes one message as the other proxy and waits up to 10 s for its
			// local effect; the steps run in order, so later ones rely on the state earlier ones
			// left.
			String[][] steps = {
					{ "REQUEST:" + REMO + ":" + RE + ":" + RUTH + ":yo", "[" + RU + "] [Friends] You received a friend request from " + RE + "!" },
					{ "ACCEPT:" + RHEA + ":" + RE + ":" + REMO + ":0:game:", "[" + RH + "] [Friends] You are now friends with " + RE + "!" },
					{ "MSG:" + RHEA + ":" + RE + ":&7hi[$%&&/(] you:" + REMO, "[" + RH + "] hi: you" } };
			for (String[] step : steps) {
				proxy2.publish("redis_friends", step[0]);
				net.await(step[1], 10);
			}
			Thread.sleep(300); // the listener stores the reply target just after it shows the message
			// The earlier incoming MSG made Remo Rhea's reply target, so the published reply names
			// Remo as target and ends with Rhea's uuid.
			net.send(RH + " /r back");
			assertTrue(published("MSG:" + REMO + ":" + RH + ":").endsWith("back:" + RHEA));
			// This batch reuses the party made above: Remo invites Ruth, joins, Rolf is promoted,
			// the party moves to game and Remo leaves. OFFLINE is forwarded to the server for
			// Rhea, and REMOVE ends the friendship.
			steps = new String[][] {
					{ "FRIENDCHAT:" + REMO + ":" + RE + ":@hey[$%&&/(] all", "[" + RH + "] FC | " + RE + " >> hey: all" },
					{ "INVITE:" + RUTH + ":" + REMO + ":" + RE + ":" + party + ":0", "[" + RU + "] [Party] " + RE + " invited you to a party!" },
					{ "JOINPARTY:" + party + ":" + REMO + ":" + RE, "[" + RH + "] [Party] " + RE + " joined the party!" },
					{ "PROMOTE:" + party + ":" + ROLF + ":" + RO, "[" + RO + "] [Party] You are now a leader of the party!" },
					{ "PCHANGE:" + party + ":game", "[" + RO + "] [Party] Your party is entering the server game!" },
					{ "LEAVE:" + party + ":" + REMO + ":" + RE, "[" + RH + "] [Party] " + RE + " left the party!" },
					{ "OFFLINE:" + REMO, "friends:spigot: OFFLINE | " + RHEA + " | " + REMO },
					{ "REMOVE:" + RHEA + ":" + REMO, "[" + RH + "] [Friends] You are no longer friends with " + RE + "!" } };
			for (String[] step : steps) {
				proxy2.publish("redis_friends", step[0]);
				net.await(step[1], 10);
			}

			// Ruth accepts an invite to a party led from the other proxy, with its rows as that proxy writes them.
			// Its leader, Rune, took no earlier step, so no write this proxy still has queued touches his rows.
			int runeParty = Integer.parseInt(TAG + "123");
			net.sql("insert into friends_playerdata(uuid,name,lastOnline,server,online) values (?,?,0,'game',1)", RUNE, RN);
			net.sql("insert into fparty_parties values (?, 'hub')", runeParty);
			net.sql("insert into fparty_players values (?, ?, 1)", RUNE, runeParty);
			net.send(RU + " /party list");
			proxy2.publish("redis_friends", "INVITE:" + RUTH + ":" + RUNE + ":" + RN + ":" + runeParty);
			net.await("[" + RU + "] [Party] " + RN + " invited you to a party!", 10);
			net.send(RU + " /party accept " + RN);
			published("JOINPARTY:" + runeParty + ":" + RUTH + ":" + RU);
			// The list is only requested after the FETCH_PARTY line for Ruth, and it must name
			// Rune as leader and include Ruth.
			net.await("FETCH_PARTY | " + RUTH, 10);
			net.send(RU + " /party list");
			String list = net.await("[" + RU + "] [Party] Party on hub: ", 10);
			assertTrue(list.contains(RN + " (Leader)") && list.contains(RU), list);
		} finally {
			// Ends the blocking subscribe so the subscriber thread returns; it runs in finally so
			// this happens even when an assertion fails.
			listener.unsubscribe();
		}
	}

	@Test
	void messagesAskTheTargetsOwnFavourite() throws Exception {
		try (NetworkHarness net = network(6379)) {
			// Ruth's friends Rolf and Rhea take messages from favourites only; Rhea alone marks Ruth one
			for (String friend : new String[] { RO, RH }) {
				net.send(RU + " /friends add " + friend);
				net.send(friend + " /friends accept " + RU);
				net.await("[" + friend + "] [Friends] You are now friends with " + RU + "!", 10);
				net.send(friend + " /friends messages");
			}
			// In Rhea's friends menu, slot 0 holds Ruth and slot 10 marks her favourite; that row
			// is written asynchronously, so the loop polls up to 50 times at 100 ms.
			net.send(RH + " /friendsgui");
			net.send("click " + RH + " 0");
			net.send("click " + RH + " 10");
			for (int i = 0; i < 50 && net.sql("select uuid from friends_frienddata where favorite = 1 and uuid2 = ?", RUTH).isEmpty(); i++)
				Thread.sleep(100);
			// Rolf has not marked Ruth, so she is refused, while Rhea has, so hers is delivered:
			// the check uses the target's own favourites.
			net.send(RU + " /friends msg " + RO + " hi");
			net.await("[" + RU + "] [Friends] " + RO + " does not want to receive private messages!", 10);
			net.send(RU + " /friends msg " + RH + " hi");
			net.await("[" + RH + "] MSG | " + RU + " -> " + RH + " >> hi", 10);
		}
	}

	@Test
	void withoutRedisTheAddonStaysOffAndFriendsStillWork() throws Exception {
		// Nothing listens on port 1, so the addon reports the failed connection at start, yet the
		// friend request is still delivered locally.
		try (NetworkHarness net = network(1)) {
			assertTrue(net.output().contains("Friends | [RedisSynchronizer] Cannot establish connection to Redis!"));
			net.send(RH + " /friends add " + RO);
			net.await("[" + RO + "] [Friends] You received a friend request from " + RH + "!", 10);
		}
	}
}
