/*
 * Registers /friends on the proxy and routes each call. Console senders are ignored, and players
 * whose data is still loading get a not-ready message. An empty call either asks the player's
 * server to open the GUI or reports an unknown command. Any other first argument, lowercased,
 * picks either a sub-command class, whose constructor does all the work, or one of three handlers
 * in this class that share one permission check. The spy list is static, so every instance and the
 * static getter see the same set of players, and exceptions from a sub-command are printed and
 * swallowed so the proxy keeps running.
 */
package de.ZenreVo.FriendsBungee.Commands;

import de.ZenreVo.Friends.ExtensionLoader;
import de.ZenreVo.Friends.FriendExtension;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.AcceptAll_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Accept_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Add_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.DenyAll_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Deny_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Info_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Jump_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.MSG_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Nickname_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptJumping_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptMessages_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptOffline_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptRequests_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Remove_Command;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * The /friends command: hands each sub-command to its class.
 */
public class CommandManager extends Command {
	
	/**
	 * UUIDs of players who switched spy chat on. The list lives in memory only, so it is empty
	 * after a restart, and it holds each UUID at most once because spyChat removes before it adds.
	 */
	private static LinkedList<UUID> spyers = new LinkedList<>();
	
	private FriendsBungee friends;
	
	public CommandManager(FriendsBungee friends) {
		// "friends" is the only label here; the message and reply aliases are registered
		// separately as FriendMSGCommand.
		super("friends");
		this.friends = friends;
	}
	
	/**
	 * Spies who are offline give null entries.
	 */
	public static List<ProxiedPlayer> getSpyers() {
		// A fresh list on each call, so callers cannot change the spy set through it.
		List<ProxiedPlayer> players = new LinkedList<>();
		for (UUID uuid : spyers)
			players.add(BungeeCord.getInstance().getPlayer(uuid));
		return players;
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		// Console and other non-player senders get no answer at all.
		if (!(sender instanceof ProxiedPlayer))
			return;
		ProxiedPlayer p = (ProxiedPlayer) sender;
		// Sub-commands read the cached friend, request and option data, so none of them may run
		// before the fetch for this player has completed.
		if (!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.DATA_NOT_READY.getMessage()));
			return;
		}
		if (args.length == 0) {
			if (ConfigsBungee.OPEN_GUI_WITH_COMMAND.getBoolean())
				SpigotChannelListener.sendData(p, "OPENGUI", p.getUniqueId().toString());
			else
				p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_UNKNOWN_COMMAND.getMessage()));
			return;
		}
		try {
			// Only the sub-command name is matched case-insensitively; "/friends ADD Steve"
			// reaches Add_Command with args unchanged, so args[1] is still "Steve".
			switch (args[0].toLowerCase()) {
			case "add": new Add_Command(friends, p, args); break;
			case "accept": new Accept_Command(friends, p, args); break;
			case "acceptall": new AcceptAll_Command(friends, p, args); break;
			case "deny": new Deny_Command(friends, p, args); break;
			case "denyall": new DenyAll_Command(friends, p, args); break;
			case "remove": new Remove_Command(friends, p, args); break;
			case "jump": new Jump_Command(friends, p, args); break;
			case "msg": new MSG_Command(friends, p, args); break;
			case "nickname": new Nickname_Command(friends, p, args); break;
			case "info": new Info_Command(friends, p, args); break;
			case "offline": new OptOffline_Command(friends, p, args); break;
			case "messages": new OptMessages_Command(friends, p, args); break;
			case "requests": new OptRequests_Command(friends, p, args); break;
			case "jumping": new OptJumping_Command(friends, p, args); break;
			case "spychat": spyChat(p); break;
			case "reload": reload(p); break;
			case "extensions": listExtensions(p); break;
			default: p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_UNKNOWN_COMMAND.getMessage()));
			}
		} catch (Exception ex) {
			// Catching everything keeps one failing sub-command from breaking the command; the
			// player gets no message in that case, only the console trace.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Either the specific node, for example Friends.Commands.Reload, or the wildcard passes. On
	 * failure the player is told here, so callers only need to return.
	 */
	private boolean hasPermission(ProxiedPlayer p, String node) {
		if (p.hasPermission("Friends.Commands." + node) || p.hasPermission("Friends.Commands.*"))
			return true;
		p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
		return false;
	}
	
	private void spyChat(ProxiedPlayer p) {
		if (!hasPermission(p, "SpyChat"))
			return;
		// remove returns true only if the UUID was present, so one call toggles: present means
		// leave, absent means enter.
		if (spyers.remove(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_SPYCHAT_LEAVE.getMessage()));
			return;
		}
		spyers.add(p.getUniqueId());
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_SPYCHAT_ENTER.getMessage()));
	}
	
	/**
	 * Reloads the proxy's files; the player's server reloads its own on RELOAD and answers.
	 */
	private void reload(ProxiedPlayer p) {
		if (!hasPermission(p, "Reload"))
			return;
		FileManager.loadFiles(friends);
		SpigotChannelListener.sendData(p, "RELOAD", p.getUniqueId().toString());
	}
	
	/**
	 * Lists the proxy's extensions; the player's server lists its own on LISTEXTENSIONS.
	 */
	private void listExtensions(ProxiedPlayer p) {
		if (!hasPermission(p, "Extensions"))
			return;
		// Proxy header first with the loader's count, then one line per extension with its name
		// and version, for example "[+] Stats, v1.0".
		p.sendMessage(TextComponent.fromLegacyText(ConfigsBungee.PREFIX.getText() + " \u00a7aLoaded extensions for BungeeCord: (" + ExtensionLoader.getExtensionSize() + ")"));
		for (FriendExtension ext : ExtensionLoader.getExtensions())
			p.sendMessage(TextComponent.fromLegacyText(ConfigsBungee.PREFIX.getText() + " \u00a7e[+] " + ext.getName() + ", v" + ext.getVersion()));
		SpigotChannelListener.sendData(p, "LISTEXTENSIONS", p.getUniqueId().toString());
	}
	
}
