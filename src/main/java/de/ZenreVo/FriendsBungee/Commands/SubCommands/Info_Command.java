/*
 * Shows the player the stored details of one of their friends, read from their cached friend list.
 * The output is a configurable list of message lines. Each line's placeholders are replaced with
 * values from the friend entry, then '&' colour codes are translated.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Frienddata.Friend;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Info_Command {

	public Info_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {

		// Exactly one name is required; extra words are rejected.
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends info <Name>")));
			return;
		}
		
		String toInfo = args[1];
		Frienddata fdata = Frienddata.getData(p.getUniqueId());
		// Only names on the player's own friend list can be shown.
		Friend friend = fdata.getSingle(toInfo);
		if(friend == null) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_INFO_NO_FRIENDS.getMessage().replace("%NAME%", toInfo)));
			return;
		}
		
		for(String msg : FileManager.MESSAGES.getConfig().getStringList("Messages.Commands.InfoCommand.Info")) {
			// The server is shown only when online is 1 and last-online only when it is 0; any
			// other value shows "-" for both.
			p.sendMessage(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', msg.replace("%PREFIX%", ConfigsBungee.PREFIX.getText())
					.replace("%NAME%", friend.getName())
					.replace("%ONLINE_STATUS%", friend.getOnline() == 1 ? "&aOnline" : "&cOffline")
					.replace("%SERVER%", friend.getOnline() == 1 ? friend.getServer() : "&c-")
					.replace("%LAST_ONLINE%", friend.getOnline() == 0 ? format(friend.getLastOnline()) : "&c-")
					.replace("%FRIENDS_SINCE%", format(friend.getTimestamp()))
					.replace("%FAVORITE%", friend.getFavorite() == 1 ? "&a✓" : "&c✗"))));
		}
		
		
		
		
	}
	
	/**
	 * Timestamps are epoch milliseconds formatted with the configured pattern; a new formatter is
	 * built on each call.
	 */
	private String format(long date) {
		return (new SimpleDateFormat(ConfigsBungee.DATE_FORMAT.getText())).format(new Date(date));
	}
	
}
