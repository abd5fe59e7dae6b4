/*
 * Two integration tests, each with its own NetworkHarness closed by try-with-resources. The first
 * checks the start lines of both sides and the created tables, then checks that joins write player
 * and options rows. The second starts with config files cut short and checks that the missing
 * entries are written back.
 */
package de.ZenreVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The start: both sides enable on an empty database, create the tables and load joining players. */
class StartIT {

	@Test
	void bothSidesStartAndStoreJoiningPlayers() throws Exception {
		try (NetworkHarness net = new NetworkHarness()) {
			List<String> out = net.output();
			assertTrue(out.contains("[console] Friends | The plugin was loaded successfully!"), "proxy start");
			// The server's start line has a variable prefix, so only its start and end are
			// matched.
			assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] ") && l.endsWith("The plugin was loaded successfully! [MC1.13 - 1.16]")), "server start");
			// Each "show tables" row has one column whose name depends on the database, so the
			// value is taken by position.
			List<Object> tables = net.sql("show tables").stream().map(r -> r.values().iterator().next()).toList();
			assertTrue(tables.containsAll(List.of("friends_playerdata", "friends_options", "friends_frienddata", "friends_requests")), tables.toString());

			net.send("join Alice");
			// The second word names Bob's server; Alice, given none, lands on "lobby", as the
			// assertion shows.
			net.send("join Bob game");
			List<Map<String, Object>> players = net.sql("select name, server, online from friends_playerdata order by name");
			assertEquals(List.of(Map.of("name", "Alice", "server", "lobby", "online", 1), Map.of("name", "Bob", "server", "game", "online", 1)), players);
			assertEquals(2, net.sql("select uuid from friends_options").size());
		}
	}

	@Test
	void anOldPartyFileStillGetsThePartyJoinMessages() throws Exception {
		String messages = new String(StartIT.class.getResourceAsStream("/messages_bungee.yml").readAllBytes(), StandardCharsets.UTF_8);
		String party = new String(StartIT.class.getResourceAsStream("/party_bungee.yml").readAllBytes(), StandardCharsets.UTF_8);
		// Each file is cut at the first occurrence of its key, so everything from that key on is
		// absent when the plugin starts; an absent key would make indexOf return -1 and substring
		// throw.
		try (NetworkHarness net = new NetworkHarness(Map.of("plugins/FriendsPremium/messages_bungee.yml", messages.substring(0, messages.indexOf("    JoinCommand:")).getBytes(StandardCharsets.UTF_8),
				"plugins/FriendsPremium/party_bungee.yml", party.substring(0, party.indexOf("  ForceJoin:")).getBytes(StandardCharsets.UTF_8)))) {
			// Both texts lie in the cut parts, so finding them shows the plugin restored the
			// entries.
			assertTrue(Files.readString(net.dir.resolve("plugins/FriendsPremium/messages_bungee.yml")).contains("You are entering server %SERVER%!"));
			assertTrue(Files.readString(net.dir.resolve("plugins/FriendsPremium/party_bungee.yml")).contains("Enable: true"));
		}
	}
}
