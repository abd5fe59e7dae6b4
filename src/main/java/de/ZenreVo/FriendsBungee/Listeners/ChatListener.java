/*
 * Turns chat lines that start with the configured friend-chat prefix into friend chat. The line is
 * cancelled so it never reaches the backend server, checked against forbidden phrases, announced
 * through a FriendChatMessageSendEvent, and then delivered with the prefix text stripped. Online
 * friends see it under the nickname they gave the sender, subject to their message setting. Spies
 * see the real name, and the sender gets an echo.
 */
package de.ZenreVo.FriendsBungee.Listeners;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.Commands.CommandManager;
import de.ZenreVo.FriendsBungee.Events.FriendChatMessageSendEvent;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * When a player uses the Friendschat
 */
public class ChatListener implements Listener {

	/**
	 * When a player uses the Friendschat
	 * 
	 * @param e The event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(ChatEvent e) {
		ProxiedPlayer p = (ProxiedPlayer) e.getSender();

		if (e.getMessage() == null)
			return;

		// Lines without the prefix, and any line while friend chat is disabled, pass through as
		// normal chat.
		if (e.getMessage().startsWith(ConfigsBungee.FRIENDCHAT_FORMAT.getText()) && ConfigsBungee.FRIENDCHAT_ENABLE.getBoolean()) {
			// Cancelling comes before the readiness check, so a prefixed line is swallowed even
			// when the sender only gets the not-ready notice.
			e.setCancelled(true);
			if (!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
				p.sendMessage(TextComponent.fromLegacyText(Messages.DATA_NOT_READY.getMessage()));
				return;
			}

			if (ConfigsBungee.FRIENDCHAT_FLAG.getBoolean()) {

				for (String forbidden : ConfigsBungee.getForbiddenPhrases()) {
					// Matching is a case-insensitive substring search: with the phrase 'Bad', 'so
					// BADly' is blocked. The first matching phrase is named to the sender, and
					// nothing is fired or delivered.
					if (e.getMessage().toLowerCase().contains(forbidden.toLowerCase())) {
						p.sendMessage(TextComponent.fromLegacyText(Messages.FRIENDCHAT_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", forbidden)));
						return;
					}

				}

			}

			BungeeCord.getInstance().getPluginManager().callEvent(new FriendChatMessageSendEvent(p.getUniqueId(), p.getName(), e.getMessage()));

			for (Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
				ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friend.getUuid());
				if (friendP == null)
					continue;

				Options opt = Options.getOptions(friend.getUuid());
				// Setting 1 always receives, 0 never does, and 2 receives only when the friend has
				// marked the sender as a favourite.
				if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite() != 0))) {
					String nameToUse = Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).getNickname();
					friendP.sendMessage(TextComponent.fromLegacyText(
							Messages.FRIENDCHAT_FORMAT.getMessage().replace("%NAME%", nameToUse)
									.replace("%MESSAGE%", e.getMessage().replace(ConfigsBungee.FRIENDCHAT_FORMAT.getText(), ""))));
				}

			}
			
			for (ProxiedPlayer spy : CommandManager.getSpyers()) {
				if (spy == null) continue;
				spy.sendMessage(TextComponent.fromLegacyText(Messages.CMD_SPYCHAT_FORMAT_FRIENDCHAT.getMessage().replace("%NAME%", p.getName())
						.replace("%MESSAGE%", e.getMessage().replace(ConfigsBungee.FRIENDCHAT_FORMAT.getText(), ""))));
			}

			// The sender's echo uses the real name, so it can differ from what friends see if they
			// set a nickname.
			p.sendMessage(TextComponent.fromLegacyText(Messages.FRIENDCHAT_FORMAT.getMessage().replace("%MESSAGE%", e.getMessage().replace(ConfigsBungee.FRIENDCHAT_FORMAT.getText(), "")).replace("%NAME%", p.getName())));

		}
	}
}
