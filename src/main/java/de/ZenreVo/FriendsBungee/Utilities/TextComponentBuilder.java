package de.ZenreVo.FriendsBungee.Utilities;

import de.ZenreVo.Party.Utilities.PConfigsBungee;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

public class TextComponentBuilder {
	
	private static final Pattern BUTTON = Pattern.compile("%[A-Z]+_BUTTON%");
	
	/**
	 * A clickable text that runs the command for the player who clicks it.
	 */
	public static TextComponent createButton(String text, String hover, String command) {
		TextComponent button = new TextComponent(TextComponent.fromLegacyText(text));
		button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
		button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(hover))));
		return button;
	}
	
	/**
	 * Joins the lines with line breaks after translating & codes; each %..._BUTTON% placeholder
	 * found in buttons is replaced by a copy of that button.
	 */
	public static BaseComponent[] fromLines(List<String> lines, Map<String, BaseComponent> buttons) {
		List<BaseComponent> parts = new LinkedList<>();
		for (String line : lines) {
			if (!parts.isEmpty())
				parts.add(new TextComponent("\n"));
			line = ChatColor.translateAlternateColorCodes('&', line);
			Matcher matcher = BUTTON.matcher(line);
			int start = 0;
			while (matcher.find()) {
				if (!buttons.containsKey(matcher.group()))
					continue;
				parts.add(new TextComponent(TextComponent.fromLegacyText(line.substring(start, matcher.start()))));
				parts.add(buttons.get(matcher.group()).duplicate());
				start = matcher.end();
			}
			parts.add(new TextComponent(TextComponent.fromLegacyText(line.substring(start))));
		}
		return parts.toArray(new BaseComponent[0]);
	}
	
	public static class FriendComponents {
		
		/**
		 * Accept and deny buttons for a friend request from name.
		 */
		public static BaseComponent[] createFriendRequest(String name) {
			return createRequest("/friends accept " + name, "/friends deny " + name);
		}
		
		/**
		 * Accept and deny buttons for a party invitation from name.
		 */
		public static BaseComponent[] createPartyRequest(String name) {
			return createRequest("/party accept " + name, "/party deny " + name);
		}
		
		/**
		 * The notice that the party moved to server, with a button that runs /party join.
		 */
		public static BaseComponent[] createPartyJoinRequest(String server) {
			List<String> lines = new LinkedList<>();
			for (String line : FileManager.MESSAGES.getConfig().getStringList("PartyMessages.JoinRequest.NotificationMessage"))
				lines.add(line.replace("%PREFIX%", PConfigsBungee.PREFIX.getText()).replace("%SERVER%", server));
			Map<String, BaseComponent> buttons = new HashMap<>();
			buttons.put("%JOIN_BUTTON%", createButton(text("PartyMessages.JoinRequest.JoinButton"),
					text("PartyMessages.JoinRequest.ButtonHover").replace("%SERVER%", server), "/party join"));
			return fromLines(lines, buttons);
		}
		
		private static BaseComponent[] createRequest(String accept, String deny) {
			return new BaseComponent[] { createButton(Messages.CLICKABLE_ACCEPT_BUTTON.getMessage(), Messages.CLICKABLE_ACCEPT_HOVER.getMessage(), accept),
					new TextComponent(" "), createButton(Messages.CLICKABLE_DENY_BUTTON.getMessage(), Messages.CLICKABLE_DENY_HOVER.getMessage(), deny) };
		}
		
		private static String text(String path) {
			return ChatColor.translateAlternateColorCodes('&', FileManager.MESSAGES.getConfig().getString(path));
		}
		
	}
	
}
