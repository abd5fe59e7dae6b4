/*
 * Unit checks without a network: RandomString yields only the given symbols, TextComponentBuilder
 * turns button placeholders into clickable copies, and every Messages and ConfigsBungee constant's
 * path exists in the shipped YAML, read through each enum's private path field by reflection.
 */
package de.ZenreVo.FriendsBungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.FriendsBungee.Utilities.RandomString;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;

/**
 * Rules the proxy's friends jobs rest on.
 */
class ProxyRulesTest {
	
	@Test
	void randomStringsUseOnlyTheGivenSymbols() {
		// Nine digits parse as an int, since 999999999 is below 2147483647; parseInt throws if
		// they did not.
		String partyId = new RandomString(9, new SecureRandom(), "0123456789").nextString();
		assertTrue(partyId.matches("[0-9]{9}"), partyId);
		Integer.parseInt(partyId);
		// The one-argument constructor draws from upper- and lowercase letters and digits.
		assertTrue(new RandomString(5).nextString().matches("[A-Za-z0-9]{5}"));
	}
	
	@Test
	void buttonPlaceholdersBecomeClickableCopiesInTheirLine() {
		Map<String, BaseComponent> buttons = Map.of("%JOIN_BUTTON%", TextComponentBuilder.createButton("\u00a7a[Join]", "go", "/party join"));
		// "&7" is dropped from the plain text, the unknown %OTHER_BUTTON% stays literal, the lines
		// join with "\n", and each %JOIN_BUTTON% becomes its own component, so two components
		// carry the /party join click.
		BaseComponent[] parts = TextComponentBuilder.fromLines(List.of("&7Party moved %JOIN_BUTTON% now", "%OTHER_BUTTON% %JOIN_BUTTON%"), buttons);
		assertEquals("Party moved [Join] now\n%OTHER_BUTTON% [Join]", BaseComponent.toPlainText(parts));
		assertEquals(2, Arrays.stream(parts).filter(part -> part.getClickEvent() != null && part.getClickEvent().getValue().equals("/party join")).count());
	}
	
	@Test
	void shippedFilesHoldEveryKeyTheProxyEnumsRead() throws Exception {
		Configuration messages = load("/messages_bungee.yml"), config = load("/config_bungee.yml");
		for (Messages message : Messages.values())
			assertTrue(messages.contains(path(message)), message.name());
		for (ConfigsBungee setting : ConfigsBungee.values())
			assertTrue(config.contains(path(setting)), setting.name());
		// forbidden_phrases.txt is read as YAML and must hold a non-empty ForbiddenPhrases list.
		assertFalse(load("/forbidden_phrases.txt").getStringList("ForbiddenPhrases").isEmpty());
	}
	
	private static Configuration load(String resource) {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(ProxyRulesTest.class.getResourceAsStream(resource));
	}
	
	private static String path(Enum<?> constant) throws Exception {
		// Throws NoSuchFieldException if an enum has no field named path.
		Field path = constant.getDeclaringClass().getDeclaredField("path");
		path.setAccessible(true);
		return (String) path.get(constant);
	}
	
}
