/*
 * Drives the /party sub-commands and the party chat through console lines on a single network that
 * every test in the class shares, started once before them and closed after them. Each test joins
 * its own freshly named players through PartyPlayers, so no two tests touch the same party and
 * their order does not matter. Each check is an output wait: expect sends a line, which returns
 * once the network reports it handled, then waits up to five seconds for each expected text as a
 * substring or a whole-line regular expression.
 */
package de.ZenreVo.Party;

import static de.ZenreVo.Party.PartyPlayers.join;
import static de.ZenreVo.Party.PartyPlayers.party;
import static de.ZenreVo.Party.PartyPlayers.uuid;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.ZenreVo.NetworkHarness;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /party sub-commands and the party chat, each with one harmless mistake, on one network.
 */
class PartyCommandsIT {

	/**
	 * Static so the one network serves every test; set in start and closed in stop.
	 */
	private static NetworkHarness net;

	@BeforeAll
	static void start() throws Exception {
		net = new NetworkHarness();
	}

	@AfterAll
	static void stop() throws Exception {
		net.close();
	}

	/**
	 * Every text is searched from this send onward, so the texts may appear in the output in any
	 * order.
	 */
	private static void expect(String line, String... texts) throws Exception {
		net.send(line);
		for (String text : texts)
			net.await(text, 5);
	}

	@Test
	void inviteAndAccept() throws Exception {
		join(net, "Ann", "Ben");
		// The self-invite is refused before any party exists, so the next invite creates the
		// party, hence the NEWPARTY line with Ann's id.
		expect("Ann /party invite Ann", "[Ann] [Party] You cannot invite yourself!");
		expect("Ann /party invite Ben", "NEWPARTY | " + uuid("Ann") + " | ", "[Ben] [Party] Ann invited you to a party!",
				"{click: RUN_COMMAND /party accept Ann}", "[Ann] [Party] You invited Ben to your party!");
		// Cid never invited Ben, so this is refused, and the pending invite from Ann still works
		// on the next line.
		expect("Ben /party accept Cid", "[Ben] [Party] You have no party invite from Cid!");
		// Ben's server gets the party as "id%leader%uuid:name:rank%...%server"
		expect("Ben /party accept Ann", "[Ann] [Party] Ben joined the party!", "[Ben] [Party] You joined the party of Ann!",
				".*PARTYACCEPT \\| " + uuid("Ben") + " \\| " + uuid("Ben") + " \\| \\d+%" + uuid("Ann") + "%" + uuid("Ann") + ":Ann:1%lobby");
		// The slot number varies, so it is matched with \d+, and .* allows more text around the
		// name and rank.
		expect("Ben /party", "[Ben] menu \"Your party\"", ".*\\[Ben\\] +\\d+: Ann.*Leader.*");
	}

	@Test
	void deny() throws Exception {
		join(net, "Dan", "Eve");
		expect("Dan /party invite Eve", "[Eve] [Party] Dan invited you to a party!");
		expect("Eve /party deny Dan", "[Eve] [Party] You denied the party invite of Dan!", "[Dan] [Party] Eve denied your party invite!");
		// The first deny already removed the invite, so a second one finds none.
		expect("Eve /party deny Dan", "[Eve] [Party] You have no party invite from Dan!");
	}

	@Test
	void list() throws Exception {
		join(net, "Fay");
		// Fay has no party yet; party() then makes her the leader of a new one with Gus.
		expect("Fay /party list", "[Fay] [Party] You are currently in no party!");
		party(net, "Fay", "Gus");
		// Members may be listed in either order, so the regex accepts both; only the leader
		// carries the (Leader) tag.
		expect("Gus /party list", ".*\\[Gus\\] \\[Party\\] Party on lobby: (Fay \\(Leader\\), Gus|Gus, Fay \\(Leader\\))");
	}

	@Test
	void promoteAndDemote() throws Exception {
		party(net, "Hal", "Ida", "Jon");
		// Ida is still a plain member, so the promote is refused.
		expect("Ida /party promote Jon", "[Ida] [Party] Only a leader of the party can do this!");
		expect("Hal /party promote Ida", "[Ida] [Party] You are now a leader of the party!", "[Jon] [Party] Ida is now a leader of the party!",
				"PROMOTE | " + uuid("Jon") + " | " + uuid("Ida"));
		// Ida now demotes Hal, which only works because the promote gave her leader rights.
		expect("Ida /party demote Hal", "[Hal] [Party] You are no longer a leader of the party!", "[Jon] [Party] Hal is no longer a leader of the party!",
				"DEMOTE | " + uuid("Ida") + " | " + uuid("Hal"));
	}

	@Test
	void kick() throws Exception {
		party(net, "Kim", "Lea", "Max");
		expect("Kim /party kick Kim", "[Kim] [Party] You cannot kick yourself out of the party!");
		// A kick is announced to the remaining members as a leave, together with a LEAVE line.
		expect("Kim /party kick Lea", "[Lea] [Party] You were kicked out of the party by Kim!", "[Max] [Party] Lea left the party!",
				"LEAVE | " + uuid("Max") + " | " + uuid("Lea"));
		expect("Lea /party list", "[Lea] [Party] You are currently in no party!");
	}

	@Test
	void leaveAndQuit() throws Exception {
		party(net, "Ned", "Oli", "Pam");
		expect("Oli /party leave", "[Oli] [Party] You left the party!", "[Ned] [Party] Oli left the party!", "LEAVE | " + uuid("Pam") + " | " + uuid("Oli"));
		// Oli already left, so the second leave finds no party.
		expect("Oli /party leave", "[Oli] [Party] You are currently in no party!");
		// the last member left behind ends the party
		expect("quit Ned", "[Pam] [Party] Ned left the party!", "[Pam] [Party] Your party was disbanded!");
		expect("Pam /party list", "[Pam] [Party] You are currently in no party!");
	}

	@Test
	void partyChat() throws Exception {
		party(net, "Quin", "Ray");
		join(net, "Sam");
		// A line starting with # is party chat; the text after it, colon included, reaches every
		// member, the sender as well.
		expect("Quin #hi: there", "[Ray] Party | Quin >> hi: there", "[Quin] Party | Quin >> hi: there");
		expect("Sam #hello", "[Sam] [Party] You are currently in no party!");
		// Scans all output so far: no line to Sam shows party chat, and #hi appears only in
		// console echoes starting with "> ".
		assertFalse(net.output().stream().anyMatch(l -> l.startsWith("[Sam] Party | ") || !l.startsWith("> ") && l.contains("#hi")), "the party chat stays in the party");
	}

	@Test
	void partyAloneOpensTheMenu() throws Exception {
		join(net, "Tom");
		// /party with no argument sends PARTY_OPENGUI with the player's id and opens a menu.
		expect("Tom /party", "PARTY_OPENGUI | " + uuid("Tom"), "[Tom] menu ");
		// An unknown sub-command is answered with the [Friends] prefix, not [Party].
		expect("Tom /party nonsense", "[Tom] [Friends] This command does not exist!");
	}

}
