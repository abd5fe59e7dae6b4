/*
 * Runs one long scenario on a network of its own, closed by try-with-resources, since it rewrites
 * party_bungee.yml and reloads it partway through. With force join on, leader Uma's switch to game
 * pulls Vic and Wes along, while lobby only offers them a click-to-follow prompt. After the edit
 * turns force join off and forbids lobby, a switch to game also only offers the prompt, and a
 * switch to lobby is refused, so the party stays listed on game.
 */
package de.ZenreVo.Party;

import static de.ZenreVo.Party.PartyPlayers.party;

import de.ZenreVo.NetworkHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * /party join and the party following its leader across servers: force join on (with lobby as an
 * exception), off, and a forbidden server.
 */
class PartyFollowIT {

	@Test
	void partyFollowsItsLeader() throws Exception {
		try (NetworkHarness net = new NetworkHarness()) {
			party(net, "Uma", "Vic", "Wes");
			net.send("Vic /party join");
			// Right after the party forms, all three are on one server, so join has nothing to do.
			net.await("[Vic] [Party] You are already on the same server as your party!", 5);

			net.send("switch Uma game");
			net.await("[Vic] [Party] Your party is entering the server game!", 5);
			net.await("[Wes] [Party] Your party is entering the server game!", 5);
			net.send("Vic /party join");
			net.await("[Vic] [Party] You are already on the same server as your party!", 5);

			net.send("switch Uma lobby");
			net.await("[Vic] [Party] ---> [Follow your Party] {click: RUN_COMMAND /party join} {hover: Click to join lobby}", 5);
			net.send("Vic /party join");
			net.await("[Vic] [Party] You are entering server lobby!", 5);

			Path settings = net.dir.resolve("plugins/FriendsPremium/party_bungee.yml");
			// A plain text replace on the file: it turns every "Enable: true" off and puts lobby
			// in the forbidden list, so both strings must appear exactly as written.
			Files.writeString(settings, Files.readString(settings).replace("Enable: true", "Enable: false").replace("ForbiddenServers: []", "ForbiddenServers: [lobby]"));
			// Uma needs this permission for the reload on the next line.
			net.send("perm Uma Friends.Commands.Reload");
			net.send("Uma /friends reload");
			net.send("switch Uma game");
			net.await("[Vic] [Party] ---> [Follow your Party] {click: RUN_COMMAND /party join} {hover: Click to join game}", 5);
			net.send("Vic /party join");
			net.await("[Vic] [Party] You are entering server game!", 5);

			net.send("switch Uma lobby");
			net.await("[Uma] [Party] Your party cannot enter the server lobby!", 5);
			net.send("Uma /party list");
			net.await("[Uma] [Party] Party on game: ", 5);
		}
	}

}
