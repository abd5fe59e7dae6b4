package de.ZenreVo.Party;

import de.ZenreVo.NetworkHarness;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Helpers the party job tests share.
 */
final class PartyPlayers {

	/** Joins the players allowed every party command and waits until the proxy has loaded their data. */
	static void join(NetworkHarness net, String... names) throws Exception {
		for (String name : names) {
			net.send("join " + name);
			net.send("perm " + name + " Party.Commands.*");
		}
		for (String name : names) {
			do {
				Thread.sleep(100);
				net.send(name + " /party list");
			} while (net.await("[" + name + "] ", 5).contains("not fully loaded"));
		}
	}

	/** Joins the players; the first invites the others, who accept. */
	static void party(NetworkHarness net, String leader, String... members) throws Exception {
		join(net, leader);
		join(net, members);
		for (String member : members) {
			net.send(leader + " /party invite " + member);
			net.send(member + " /party accept " + leader);
			net.await("[" + member + "] [Party] You joined the party of " + leader + "!", 5);
		}
	}

	static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

}
