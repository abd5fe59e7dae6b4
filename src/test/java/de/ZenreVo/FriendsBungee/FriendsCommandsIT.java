/*
 * Starts one NetworkHarness for the whole class and drives the proxy's friend commands through it,
 * each test with its own player names on the shared network and database. Right after start the
 * data folder's config and messages files are parsed, so the last test can compare them with the
 * shipped resources. join grants permissions and connects players, and befriend sends add and
 * accept and waits for the confirmation. Assertions read harness output lines, plugin messages
 * sent to the server, and database rows.
 */
package de.ZenreVo.FriendsBungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.ZenreVo.NetworkHarness;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * The proxy's friends jobs, each with its own players on one network.
 */
class FriendsCommandsIT {
	
	private static final String[] SHIPPED = { "config_bungee.yml", "messages_bungee.yml" };
	/**
	 * Shared by every test: created in start() and closed in stop().
	 */
	private static NetworkHarness net;
	/** The data folder's copies of SHIPPED right after the start. */
	private static Object[] started = new Object[SHIPPED.length];
	
	@BeforeAll
	static void start() throws Exception {
		net = new NetworkHarness();
		// Taken before any test rewrites config_bungee.yml, so startAddsNothingToTheShippedFiles
		// sees the files exactly as the start left them.
		for (int i = 0; i < SHIPPED.length; i++)
			started[i] = new Yaml().load(Files.readString(net.dir.resolve("plugins/FriendsPremium/" + SHIPPED[i])));
	}
	
	@AfterAll
	static void stop() throws Exception {
		net.close();
	}
	
	/** Players who may use every friends command and have no friend limit. */
	private static void join(String... names) throws Exception {
		for (String name : names) {
			net.send("perm " + name + " Friends.FriendLimit.*");
			net.send("join " + name);
			net.send("perm " + name + " Friends.Commands.*");
		}
	}
	
	private static void befriend(String a, String b) throws Exception {
		net.send(a + " /friends add " + b);
		net.send(b + " /friends accept " + a);
		// Waits only for the accepter's confirmation, which follows the accept command.
		net.await("[" + b + "] [Friends] You are now friends with " + a + "!", 10);
	}
	
	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
	
	@Test
	void requestsAreSentWithButtonsDeniedAndAccepted() throws Exception {
		join("Anna", "Ben", "Cleo");
		net.send("Anna /friends add Ben");
		// The notice carries accept and deny buttons, which the harness prints with their click
		// and hover events.
		net.await("[Ben] [Accept] {click: RUN_COMMAND /friends accept Anna} {hover: Click to accept the request} [Deny] {click: RUN_COMMAND /friends deny Anna}", 10);
		net.send("Cleo /friends add Ben");
		// Lowercase "anna" does not find Anna's request, so the deny fails and the request stays
		// until the correctly cased deny.
		net.send("Ben /friends deny anna");
		net.await("[Ben] [Friends] You have no friend request from anna!", 10);
		net.send("Ben /friends deny Anna");
		net.await("[Anna] [Friends] Ben denied your friend request!", 10);
		net.await("friends:spigot: DENY | " + uuid("Ben") + " | " + uuid("Anna"), 10);
		// After Anna's request is denied only Cleo's is left, which denyall then removes, counting
		// (1).
		assertEquals(List.of(Map.of("uuid2", uuid("Cleo"))), net.sql("select uuid2 from friends_requests where uuid = ?", uuid("Ben")));
		net.send("Ben /friends denyall");
		net.await("[Ben] [Friends] You denied (1) friend requests!", 10);
		assertEquals(List.of(), net.sql("select uuid2 from friends_requests where uuid = ?", uuid("Ben")));
		befriend("Anna", "Ben");
		// One row per direction, so a friendship gives two rows.
		assertEquals(2, net.sql("select uuid from friends_frienddata where uuid in (?, ?)", uuid("Anna"), uuid("Ben")).size());
	}
	
	@Test
	void friendsAreShownRenamedToggledAndRemoved() throws Exception {
		join("Dora", "Emil");
		befriend("Dora", "Emil");
		// Regex, because one field of the ACCEPT plugin message is a timestamp that varies.
		net.await(".*friends:spigot: ACCEPT \\| " + uuid("Dora") + " \\| " + uuid("Emil") + " \\| Emil \\| 1 \\| \\d+ \\| lobby \\| .*", 10);
		net.send("Dora /friends info Emil");
		net.await("[Dora] [Friends] Name: Emil (Online)", 10);
		net.send("Dora /friends nickname Emil Buddy");
		net.await("[Dora] [Friends] The nickname of Emil is now Buddy!", 10);
		// The nickname must survive Dora's quit and rejoin; the "@" line is friend chat, shown to
		// Dora under the nickname.
		net.send("quit Dora");
		join("Dora");
		net.send("Emil @hi");
		net.await("[Dora] FC | Buddy >> hi", 10);
		net.send("Emil /friends requests");
		net.await("[Emil] [Friends] You do not receive friend requests anymore!", 10);
		net.send("Dora /friends remove Emil");
		net.await("[Emil] [Friends] You are no longer friends with Dora!", 10);
		// Removal deletes both directions' rows.
		assertEquals(List.of(), net.sql("select uuid from friends_frienddata where uuid in (?, ?)", uuid("Dora"), uuid("Emil")));
	}
	
	@Test
	void friendsJumpDirectlyOrAfterTheTargetAllows() throws Exception {
		join("Finn", "Gina");
		befriend("Finn", "Gina");
		// Gina moves to game so that a jump has another server to go to.
		net.send("switch Gina game");
		net.send("Finn /friends jump Hugo");
		net.await("[Finn] [Friends] Hugo is not your friend!", 10);
		net.send("Finn /friends jump Gina");
		net.await("[Gina] [Friends] Finn jumped to you!", 10);
		net.send("Finn /friends jump Gina");
		net.await("[Finn] [Friends] You are already on the same server as Gina!", 10);
		
		Path config = net.dir.resolve("plugins/FriendsPremium/config_bungee.yml");
		// TPA is enabled by rewriting the config file and Gina's jumpTPA in the database; Gina
		// rejoins and reload is sent before the jump, which must then ask her with an Allow
		// button.
		Files.writeString(config, Files.readString(config).replaceFirst("(TPA:\\s+Enable:) false", "$1 true"));
		net.sql("update friends_options set jumpTPA = 1 where uuid = ?", uuid("Gina"));
		net.send("quit Gina");
		join("Gina");
		net.send("Finn /friends reload");
		net.send("Finn /friends jump Gina");
		net.await("[Gina] [Friends] [Allow] {click: RUN_COMMAND /friends jump Finn accept}", 10);
		net.send("Gina /friends jump Finn accept");
		net.await("[Finn] [Friends] You jumped to Gina!", 10);
	}
	
	@Test
	void privateMessagesGoThroughAliasesRepliesAndSpies() throws Exception {
		join("Hana", "Ivo", "Jana");
		befriend("Hana", "Ivo");
		net.send("Jana /friends spychat");
		net.send("Jana /r hi");
		// Jana, now spying, has had no conversation, so /r has nobody to answer.
		net.await("[Jana] [Friends] You have nobody to reply to!", 10);
		net.send("Hana /fmsg Ivo hi there");
		net.await("[Ivo] MSG | Hana -> Ivo >> hi there", 10);
		// The spy line is matched exactly as printed, including the two spaces before Ivo.
		net.await("[Jana] [Spy] Hana ->  Ivo >> hi there", 10);
		// Hana's message made her Ivo's reply target.
		net.send("Ivo /r hello");
		net.await("[Hana] MSG | Ivo -> Hana >> hello", 10);
	}
	
	@Test
	void menuReloadAndExtensionsReachTheServer() throws Exception {
		join("Kai");
		net.send("Kai /friends");
		// A bare /friends opens the 54-slot menu.
		net.await("[Kai] menu \"Friends - Page 1\" (54)", 10);
		net.send("Kai /friends nope");
		net.await("[Kai] [Friends] This command does not exist!", 10);
		net.send("Kai /friends reload");
		// Reload is also passed to the server as a RELOAD plugin message.
		net.await("friends:spigot: RELOAD | " + uuid("Kai"), 10);
		net.send("Kai /friends extensions");
		// This network has no extensions installed, so both sides list zero.
		net.await("[Kai] [Friends] Loaded extensions for BungeeCord: (0)", 10);
		net.await("[Kai] [Friends] Loaded extensions for Spigot: (0)", 10);
	}
	
	@Test
	void turningMessagesOffInTheMenuKeepsTheFavourite() throws Exception {
		join("Lea", "Max");
		befriend("Lea", "Max");
		// Max changes his jumping option, then opens Lea (slot 0), marks her favourite (10) and
		// turns her messages off (11); Lea's jump succeeding afterwards is the check.
		net.send("Max /friends jumping");
		net.send("Max /friendsgui");
		net.send("click Max 0");
		net.send("click Max 10");
		net.send("click Max 11");
		net.send("switch Max game");
		net.send("Lea /friends jump Max");
		net.await("[Lea] [Friends] You jumped to Max!", 10);
	}
	
	@Test
	void noticesHideOfflinePlayersAndQuitsReachMutedFriendsCaches() throws Exception {
		join("Nora", "Olaf", "Pia");
		befriend("Nora", "Olaf");
		befriend("Pia", "Olaf");
		Path config = net.dir.resolve("plugins/FriendsPremium/config_bungee.yml");
		// The notice is enabled in the config file and then loaded by the reload command.
		Files.writeString(config, Files.readString(config).replace("NotifyAboutServerChange: false", "NotifyAboutServerChange: true"));
		net.send("Olaf /friends reload");
		// Nora turns on offline mode, so her switch to game must produce no notice for Olaf while
		// Pia's does.
		net.send("Nora /friends offline");
		net.send("switch Nora game");
		net.send("switch Pia game");
		net.await("[Olaf] [Friends] Pia is now playing on game!", 10);
		assertFalse(net.output().contains("[Olaf] [Friends] Nora is now playing on game!"));
		// Olaf takes notices from favourites only, so Pia quits unannounced, yet offline
		net.send("Olaf /friends messages");
		net.send("quit Pia");
		net.send("Olaf /friends info Pia");
		net.await("[Olaf] [Friends] Name: Pia (Offline)", 10);
	}
	
	@Test
	void startAddsNothingToTheShippedFiles() throws Exception {
		for (int i = 0; i < SHIPPED.length; i++) {
			try (InputStream shipped = getClass().getResourceAsStream("/" + SHIPPED[i])) {
				// The cast selects assertEquals(Object, Object, String), and the parsed maps
				// compare deeply, so any key the start added or changed fails.
				assertEquals((Object) new Yaml().load(shipped), started[i], SHIPPED[i]);
			}
		}
	}
	
}
