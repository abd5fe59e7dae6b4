/*
 * Loads the bundled messages_bungee.yml and party_bungee.yml from the test classpath and checks
 * them against each constant of PMessages and PConfigsBungee. Each constant's private path field
 * is read by reflection and used as the key. A message must be non-empty, while a setting only has
 * to be present.
 */
package de.ZenreVo.Party;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import java.lang.reflect.Field;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;

/**
 * The shipped files hold what the party enums read; a missing message would load as "".
 */
class PartyFilesTest {

	@Test
	void shippedFilesHoldEveryPartyKey() throws Exception {
		Configuration messages = load("/messages_bungee.yml"), party = load("/party_bungee.yml");
		for (PMessages message : PMessages.values())
			assertFalse(messages.getString(path(message)).isEmpty(), message.name());
		// contains accepts any value, false, zero or an empty list included.
		for (PConfigsBungee setting : PConfigsBungee.values())
			assertTrue(party.contains(path(setting)), setting.name());
		// with Party.ForceJoin.Enable shipped, FileManager.updateFiles leaves party_bungee.yml alone
		assertTrue(party.contains("Party.ForceJoin.DisabledServers") && party.contains("Party.ForbiddenServers") && party.contains("Party.CommandAliases"));
	}

	private static Configuration load(String resource) {
		// The leading slash looks the resource up from the classpath root.
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(PartyFilesTest.class.getResourceAsStream(resource));
	}

	private static String path(Enum<?> constant) throws Exception {
		// getDeclaringClass gives the enum type even for a constant with its own body, so the
		// field is found there; a missing field throws and fails the test.
		Field path = constant.getDeclaringClass().getDeclaredField("path");
		path.setAccessible(true);
		return (String) path.get(constant);
	}

}
