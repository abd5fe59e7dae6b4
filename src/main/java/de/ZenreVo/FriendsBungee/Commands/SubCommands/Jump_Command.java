/*
 * Moves a player to the server of an online friend after a chain of checks. The friend must be in
 * the player's friend list, online with loaded data and not in offline mode. They must also be on
 * a different server and allow jumps from this player. When the proxy config enables TPA and the
 * friend's own option asks for it, the jump waits in the static TPA map until the friend runs the
 * accept or deny form, which answer checks against the timeout. jump connects the player, messages
 * both sides and fires PlayerJumpEvent.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.Events.PlayerJumpEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Runs /friends jump <Name>: connects the player to the friend's server. A friend who wants to be
 * asked first (TPA) gets buttons that run /friends jump <Jumper> accept|deny.
 */
public class Jump_Command {
	
	/**
	 * Open jump requests: the asked player's UUID, then the jumper's UUID and when they asked (ms).
	 */
	private static HashMap<UUID, HashMap<UUID, Long>> TPA = new HashMap<>();
	
	public Jump_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		// Answering a jump request needs no permission.
		if(args.length == 3 && (args[2].equalsIgnoreCase("accept") || args[2].equalsIgnoreCase("deny"))) {
			answer(p, args[1], args[2].equalsIgnoreCase("accept"));
			return;
		}
		if(!p.hasPermission("Friends.Commands.Jump") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends jump <Name>")));
			return;
		}
		String toJump = args[1];
		// Looked up in p's cached friend list by the name as typed.
		Frienddata.Friend friend = Frienddata.getData(p.getUniqueId()).getSingle(toJump);
		if(friend == null) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_NOFRIENDS.getMessage().replace("%NAME%", toJump)));
			return;
		}
		ProxiedPlayer toJumpP = BungeeCord.getInstance().getPlayer(friend.getUuid());
		// A friend in offline mode counts as offline.
		if(toJumpP == null || !BungeeDataFetcher.isDataFetchedCompletly(toJumpP.getUniqueId()) || Options.getOptions(toJumpP.getUniqueId()).getOffline() == 1) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_OFFLINE.getMessage().replace("%NAME%", toJump)));
			return;
		}
		// Compares the ServerInfo of both players; the same server gives a message instead of a
		// reconnect.
		if(toJumpP.getServer().getInfo().equals(p.getServer().getInfo())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_SAME_SERVER.getMessage().replace("%NAME%", toJump)));
			return;
		}
		Options opt = Options.getOptions(toJumpP.getUniqueId());
		// Jumping option: 0 nobody, 1 every friend, 2 only friends the target marked as favorite.
		if(opt.getAllowJumping() == 0 || (opt.getAllowJumping() == 2 && Frienddata.getData(toJumpP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite() == 0)) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_NOT_ALLOWED.getMessage().replace("%NAME%", toJump)));
			return;
		}
		// Both switches are needed: the global config flag and the target's own option equal to 1.
		if(ConfigsBungee.JUMP_TPA_ENABLE.getBoolean() && opt.getJumptpa() == 1) {
			request(p, toJumpP);
			return;
		}
		jump(p, toJumpP);
	}
	
	private static boolean isOpen(Long asked) {
		// The timeout is configured in seconds and converted to ms. With 30, a request made at t
		// is open at t+29999 and closed at t+30000. A null time, never asked, counts as closed,
		// and 1000L keeps the product in long arithmetic.
		return asked != null && System.currentTimeMillis() - asked < ConfigsBungee.JUMP_TPA_TIMEOUT.getNumber() * 1000L;
	}
	
	private void request(ProxiedPlayer p, ProxiedPlayer target) {
		// The inner map is created on the first request to this target and kept afterwards, even
		// when it is empty.
		HashMap<UUID, Long> open = TPA.computeIfAbsent(target.getUniqueId(), uuid -> new HashMap<>());
		// An expired entry fails this test and is overwritten below, so the jumper can ask again
		// once the timeout has passed.
		if(isOpen(open.get(p.getUniqueId()))) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_TPA_ALREADY_REQUESTED.getMessage().replace("%NAME%", target.getName())));
			return;
		}
		open.put(p.getUniqueId(), System.currentTimeMillis());
		List<String> lines = new LinkedList<>();
		// Each configured line gets the prefix and the jumper's name; the button map below is
		// keyed by the placeholder text it stands for in these lines.
		for(String line : FileManager.MESSAGES.getConfig().getStringList("Messages.Commands.JumpCommand.TPA.Request"))
			lines.add(line.replace("%PREFIX%", ConfigsBungee.PREFIX.getText()).replace("%NAME%", p.getName()));
		Map<String, BaseComponent> buttons = new HashMap<>();
		buttons.put("%ACCEPT_BUTTON%", TextComponentBuilder.createButton(Messages.CMD_JUMP_TPA_ACCEPT_BUTTON.getMessage(),
				Messages.CMD_JUMP_TPA_ACCEPT_HOVER.getMessage().replace("%NAME%", p.getName()), "/friends jump " + p.getName() + " accept"));
		buttons.put("%DENY_BUTTON%", TextComponentBuilder.createButton(Messages.CMD_JUMP_TPA_DENY_BUTTON.getMessage(),
				Messages.CMD_JUMP_TPA_DENY_HOVER.getMessage().replace("%NAME%", p.getName()), "/friends jump " + p.getName() + " deny"));
		target.sendMessage(TextComponentBuilder.fromLines(lines, buttons));
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_TPA_REQUEST_SENT.getMessage().replace("%NAME%", target.getName())));
	}
	
	/**
	 * p answers the open request of the player named jumperName.
	 */
	private void answer(ProxiedPlayer p, String jumperName, boolean accept) {
		// The jumper is looked up by exact online name, so a jumper who has left counts as having
		// no request.
		ProxiedPlayer jumper = BungeeCord.getInstance().getPlayer(jumperName);
		HashMap<UUID, Long> open = TPA.get(p.getUniqueId());
		// remove both reads and consumes the entry, so an answer works only once, and an expired
		// entry is dropped and reported as missing. When the jumper is offline, nothing is
		// removed.
		if(jumper == null || open == null || !isOpen(open.remove(jumper.getUniqueId()))) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_TPA_NO_TPA.getMessage()));
			return;
		}
		if(accept) {
			// The argument order swaps here: the jumper moves to p, the player who accepted.
			jump(jumper, p);
			return;
		}
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_TPA_DENY_TPA.getMessage().replace("%NAME%", jumper.getName())));
		jumper.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_TPA_TPA_DENIED.getMessage().replace("%NAME%", p.getName())));
	}
	
	private void jump(ProxiedPlayer p, ProxiedPlayer target) {
		// Uses the target's server at this moment, so a target who moved after the request is
		// followed to the new server.
		p.connect(target.getServer().getInfo());
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_JUMP.getMessage().replace("%NAME%", target.getName())));
		// With Redis sync the published JUMP comes back to this proxy too and tells the target.
		if(!RedisSynchronizer.isEnabled)
			target.sendMessage(TextComponent.fromLegacyText(Messages.CMD_JUMP_JUMPTOYOU.getMessage().replace("%NAME%", p.getName())));
		// The event carries the target's UUID and the jumper's name.
		BungeeCord.getInstance().getPluginManager().callEvent(new PlayerJumpEvent(target.getUniqueId(), p.getName()));
	}
	
}
