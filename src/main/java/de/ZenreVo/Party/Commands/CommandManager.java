/*
 * Console senders are ignored without a reply, and no player gets past the data-loaded check. A
 * sub-command does all its work inside its constructor, so creating the instance is what runs it.
 */
package de.ZenreVo.Party.Commands;

import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.lang.reflect.Constructor;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * The /party command: runs the sub-command SubCommandSerializer names, or opens the party menu on
 * the player's server when no sub-command is given.
 */
public class CommandManager extends Command {

	public CommandManager(String name, String[] aliases) {
		// No permission is passed here, so every player reaches execute; the shown sub-commands
		// each check their own permission node.
		super(name, null, aliases);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ProxiedPlayer))
			return;
		ProxiedPlayer p = (ProxiedPlayer) sender;
		if(!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.DATA_NOT_READY.getMessage()));
			return;
		}
		if(args.length == 0) {
			SpigotChannelListener.sendData(p, "PARTY_OPENGUI", p.getUniqueId().toString());
			return;
		}
		Constructor<?> subCommand = SubCommandSerializer.get(args[0]);
		if(subCommand == null) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_UNKNOWN_COMMAND.getMessage()));
			return;
		}
		try {
			// The whole args array is passed on, so args[0] is the sub-command name and its
			// argument sits at args[1]: "/party accept Alex" gives {"accept", "Alex"}, length 2.
			// Any exception thrown inside the constructor ends up in the catch below.
			subCommand.newInstance(FriendsBungee.getInstance(), p, args);
		} catch (Exception ex) {
			// A failing sub-command is only printed to the log; the player gets no message.
			ex.printStackTrace();
		}
	}

}
