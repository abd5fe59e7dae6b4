/*
 * Tests the /partygui party menus, the friendspremium placeholders and the vanish hook on one
 * network, started before the class and closed after it. A menu shows in the output as a "[name]
 * menu" line with its title and size, followed by one "[name]   slot: text" line per item, and
 * "click <name> <slot>" presses a slot. open repeats /partygui until the player's data has loaded,
 * menu cuts the newest complete menu out of the output, and slot finds a member's head in it, so
 * clicks follow wherever the menu placed that member.
 */
package de.ZenreVo.Party;

import static de.ZenreVo.Party.PartyPlayers.join;
import static de.ZenreVo.Party.PartyPlayers.party;
import static de.ZenreVo.Party.PartyPlayers.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.NetworkHarness;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The party menus of /partygui, the placeholders and the vanish hook on the server, on one network.
 */
class PartyMenusIT {

	private static NetworkHarness net;

	@BeforeAll
	static void start() throws Exception {
		net = new NetworkHarness();
	}

	@AfterAll
	static void stop() throws Exception {
		net.close();
	}

	private static void expect(String line, String... texts) throws Exception {
		net.send(line);
		for (String text : texts)
			net.await(text, 5);
	}

	/** Opens /partygui once the player's data is loaded on the server; returns the menu. */
	private static String open(String name) throws Exception {
		// Retries every 100 ms while the first line sent to the player after the command says the
		// data is not fully loaded.
		do {
			Thread.sleep(100);
			net.send(name + " /partygui");
		} while (net.await("[" + name + "] ", 5).contains("not fully loaded"));
		return menu(name);
	}

	/** Waits for the player's next menu to be complete (its last slot holds Close) and returns its lines. */
	private static String menu(String name) throws Exception {
		// The search below walks back from the end, so it takes the newest Close line and the menu
		// header above it, even when older menus are still in the output.
		net.await("[" + name + "]   26: Close", 5);
		List<String> out = net.output();
		int end = out.size() - 1;
		while (!out.get(end).startsWith("[" + name + "]   26: Close")) end--;
		int begin = end;
		while (!out.get(begin).startsWith("[" + name + "] menu ")) begin--;
		return String.join("\n", out.subList(begin, end + 1));
	}

	/** The slot of the member's head in a party menu. */
	private static String slot(String menu, String member) {
		// The greedy .* makes the last matching line win. Example: "[Eli]   3: Fox | Rank: Member"
		// gives "3"; without a match the whole text comes back unchanged.
		return menu.replaceAll("(?s).*\\]   (\\d+): " + member + " \\| Rank.*", "$1");
	}

	private static void papi(String name, String id, String value) throws Exception {
		// strip lets an empty value, such as status, match the reply without a trailing space.
		String expected = ("[papi] " + name + " friendspremium_" + id + " = " + value).strip(), line = "";
		// Polls up to 50 times, 100 ms apart, since a placeholder may lag behind the data;
		// assertEquals then reports the last value seen.
		for (int i = 0; i < 50 && !line.equals(expected); i++) {
			Thread.sleep(100);
			net.send("papi " + name + " friendspremium_" + id);
			line = net.await("[papi] " + name, 5).strip();
		}
		assertEquals(expected, line);
	}

	@Test
	void createInOfflineModeThenCreate() throws Exception {
		join(net, "Ann");
		net.send("perm Ann Friends.Commands.*");
		expect("Ann /friends offline", "[Ann] [Friends] You appear offline to your friends now!");
		// In offline mode the create menu still opens, with its button on slot 13; only the click
		// is refused.
		assertTrue(open("Ann").startsWith("[Ann] menu \"Create a party\" (27)\n[Ann]   13: Create a party"));
		expect("click Ann 13", "[Ann] [Friends] You cannot create a party while being in offlinemode!");
		Thread.sleep(1100);
		expect("Ann /friends offline", "[Ann] [Friends] You do not appear offline to your friends anymore!");
		// Creating now succeeds, and the menu switches to the party view with Ann as leader in
		// slot 0.
		net.send("click Ann 13");
		assertTrue(menu("Ann").contains("[Ann]   0: Ann | Rank: Leader"));
		net.await("friends:bungee: " + uuid("Ann") + " | NEWPARTY | ", 5);
		expect("Ann /party list", "[Ann] [Party] Party on lobby: Ann (Leader)");
		expect("click Ann 26", "[Ann] menu closed");
	}

	@Test
	void membersRefreshAndLeave() throws Exception {
		party(net, "Bea", "Cal");
		join(net, "Dot");
		assertTrue(open("Cal").contains(": Bea | Rank: Leader"));
		net.send("Bea /party invite Dot");
		net.send("Dot /party accept Bea");
		assertTrue(menu("Cal").contains(": Dot | Rank: Member"), "PARTYACCEPT refreshes the open menu");
		open("Bea");
		// Slot 22 of Cal's party menu is the leave button; afterwards Cal sees the create menu
		// again.
		expect("click Cal 22", "[Cal] menu \"Create a party\"", "friends:bungee: " + uuid("Cal") + " | LEAVE", "[Bea] [Party] Cal left the party!");
		assertFalse(menu("Bea").contains(": Cal |"), "LEAVE refreshes the open menu");
	}

	@Test
	void memberWhoAcceptedElsewhereComesToTheLeadersServer() throws Exception {
		party(net, "Jon", "Kim");
		join(net, "Lea");
		// Lea accepts while on game, not on lobby where leader Jon is.
		net.send("switch Lea game");
		net.send("Jon /party invite Lea");
		expect("Lea /party accept Jon", "[Lea] [Party] You joined the party of Jon!");
		// Lea's switch to lobby must produce a PARTYREFRESH line.
		expect("switch Lea lobby", "PARTYREFRESH");
		assertTrue(open("Jon").contains(": Lea | Rank: Member"), "PARTYREFRESH adds the member to the cached party");
		assertTrue(open("Lea").startsWith("[Lea] menu \"Your party\""));
	}

	@Test
	void leaderEditsAMember() throws Exception {
		party(net, "Eli", "Fox");
		// Fox is a plain member, so clicking the leader's head must not open an edit menu; with no
		// texts, expect only waits until the click is handled.
		expect("click Fox " + slot(open("Fox"), "Eli"));
		assertFalse(net.output().stream().anyMatch(l -> l.startsWith("[Fox] menu \"Edit")), "only leaders edit members");
		expect("click Eli " + slot(open("Eli"), "Fox"), "[Eli] menu \"Edit Fox\"", "[Eli]   11: Promote Fox", "[Eli]   13: Demote Fox", "[Eli]   15: Kick Fox");
		// Slot 11 promotes, and the PROMOTE line carries the member's name, not an id.
		expect("click Eli 11", "friends:bungee: " + uuid("Eli") + " | PROMOTE | Fox", "[Fox] [Party] You are now a leader of the party!");
		// The party menu is shown again after the promote, so the head's slot is read from it
		// before the edit menu is opened once more.
		expect("click Eli " + slot(menu("Eli"), "Fox"), "[Eli] menu \"Edit Fox\"");
		expect("click Eli 13", "friends:bungee: " + uuid("Eli") + " | DEMOTE | Fox", "[Fox] [Party] You are no longer a leader of the party!");
		assertTrue(open("Fox").contains(": Fox | Rank: Member"));
		// Eli's menu is opened afresh, since the previous check opened Fox's.
		expect("click Eli " + slot(open("Eli"), "Fox"), "[Eli] menu \"Edit Fox\"");
		expect("click Eli 15", "friends:bungee: " + uuid("Eli") + " | KICK | Fox", "[Fox] [Party] You were kicked out of the party by Eli!");
		assertFalse(menu("Eli").contains(": Fox |"));
	}

	@Test
	void placeholdersFollowTheData() throws Exception {
		for (String name : List.of("Gus", "Hal")) {
			// Each player gets the friend limit permission before joining and the command
			// permissions after.
			net.send("perm " + name + " Friends.FriendLimit.*");
			join(net, name);
			net.send("perm " + name + " Friends.Commands.*");
		}
		// open only returns once Gus's data has loaded, so the placeholders below read loaded
		// values.
		open("Gus");
		papi("Gus", "total", "0");
		papi("Gus", "requests", "0");
		papi("Gus", "status", "");
		papi("Gus", "offlinemode", "Off");
		net.send("Hal /friends add Gus");
		papi("Gus", "requests", "1");
		net.send("Gus /friends accept Hal");
		papi("Gus", "total", "1");
		papi("Gus", "online", "1");
		papi("Gus", "requests", "0");
		net.send("quit Hal");
		papi("Gus", "online", "0");
		net.send("Gus /friends offline");
		papi("Gus", "offlinemode", "On");
		// An unknown placeholder is left as written.
		papi("Gus", "nothing", "%friendspremium_nothing%");
	}

	@Test
	void vanishSwitchesOfflineMode() throws Exception {
		join(net, "Ivy");
		open("Ivy");
		papi("Ivy", "offlinemode", "Off");
		// Vanishing turns offline mode on through an OPTION | OFFLINE | 1 line, and unvanishing
		// sends 0.
		expect("vanish Ivy on", "friends:bungee: " + uuid("Ivy") + " | OPTION | OFFLINE | 1");
		papi("Ivy", "offlinemode", "On");
		expect("vanish Ivy off", "friends:bungee: " + uuid("Ivy") + " | OPTION | OFFLINE | 0");
	}

}
