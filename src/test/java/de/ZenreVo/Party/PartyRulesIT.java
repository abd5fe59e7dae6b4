/*
 * Integration tests of party rules on one NetworkHarness that every test shares, so database rows
 * carry over and each test uses its own player names. Each step sends a console line of the form
 * "<player> <command>" and waits for the reply the plugin should print. Options rows are written
 * into the database before players join, putting them in offline mode or making them refuse
 * invites.
 */
package de.ZenreVo.Party;

import static de.ZenreVo.Party.PartyPlayers.join;
import static de.ZenreVo.Party.PartyPlayers.party;
import static de.ZenreVo.Party.PartyPlayers.uuid;

import de.ZenreVo.NetworkHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Who may be invited, who may accept, and who leads a party, on one network.
 */
class PartyRulesIT {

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
	 * Sends one console line, then waits through net.await, with a limit of 5, for the text. The
	 * texts in aPartyKeepsALeader are written as regular expressions.
	 */
	private static void expect(String line, String text) throws Exception {
		net.send(line);
		net.await(text, 5);
	}

	@Test
	void invitesNeedAnOnlineFreePlayerWhoWantsThemAndRoomInTheParty() throws Exception {
		String options = "insert into friends_options(uuid, offline, receiveMsg, receiveRequests, sorting, status, jumping, party, jumpTPA) values (?, ?, 1, 1, 0, '', 1, ?, 0)";
		// Xan gets offline 1 and party 1, Yul offline 0 and party 0. The replies below show Xan
		// treated as not online and Yul refusing invites.
		net.sql(options, uuid("Xan"), 1, 1);
		net.sql(options, uuid("Yul"), 0, 0);
		join(net, "Abe", "Xan", "Yul");
		party(net, "Bo", "Cy");
		expect("Abe /party invite Xan", "[Abe] [Party] Xan is not online!");
		expect("Abe /party invite Yul", "[Abe] [Party] Yul does not want to receive party invites!");
		expect("Abe /party invite Cy", "[Abe] [Party] Cy is already in a party!");
		expect("Xan /party invite Abe", "[Xan] [Party] You cannot open a party while beeing in offlinemode!");

		Path settings = net.dir.resolve("plugins/FriendsPremium/party_bungee.yml");
		String shipped = Files.readString(settings);
		// Assumes the shipped file holds exactly "MaxSize: 8". With a limit of 2, Bo's party with
		// Cy is full, so the invite of Abe is refused.
		Files.writeString(settings, shipped.replace("MaxSize: 8", "MaxSize: 2"));
		net.send("perm Bo Friends.Commands.Reload");
		net.send("Bo /friends reload");
		expect("Bo /party invite Abe", "[Bo] [Party] Your party has already reached the maximum amount of players!");
		// Restores the shipped limit so that later tests on the shared network see it.
		Files.writeString(settings, shipped);
		net.send("Bo /friends reload");
	}

	@Test
	void onlyAnInviteOfALivingPartyCanBeAcceptedOutsideOfflineModeAndOfOtherParties() throws Exception {
		join(net, "Di", "El", "Flo");
		net.send("Di /party invite Flo");
		net.send("El /party invite Flo");
		// Flo holds invites from Di and El; once Di's is accepted he is in a party, so El's is
		// refused.
		expect("Flo /party accept Di", "[Flo] [Party] You joined the party of Di!");
		expect("Flo /party accept El", "[Flo] [Party] You are already in a party!");

		join(net, "Gil", "Hu");
		net.send("Gil /party invite Hu");
		net.send("perm Hu Friends.Commands.*");
		net.send("Hu /friends offline");
		expect("Hu /party accept Gil", "[Hu] [Party] You cannot enter a party while beeing in offlinemode!");

		join(net, "Ivo", "Jo");
		net.send("Ivo /party invite Jo");
		// Once Ivo has left, his invite to Jo no longer counts.
		expect("Ivo /party leave", "[Ivo] [Party] You left the party!");
		expect("Jo /party accept Ivo", "[Jo] [Party] You have no party invite from Ivo!");
	}

	@Test
	void aPartyKeepsALeader() throws Exception {
		join(net, "Nia", "Ole");
		net.send("Nia /party invite Ole");
		expect("Nia /party demote Nia", "[Nia] [Party] You cannot demote yourself while beeing alone in a party!");
		party(net, "Kai", "Liv", "Mo");
		// Either Liv or Mo may be promoted, so both names are allowed.
		expect("Kai /party leave", ".*\\[(Liv|Mo)\\] \\[Party\\] You are now a leader of the party!");
		expect("Mo /party list", ".*\\[Mo\\] \\[Party\\] Party on lobby: .*\\(Leader\\).*");
	}

}
