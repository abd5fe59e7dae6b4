/*
 * Adapts the alias commands to MSG_Command by building the argument array that /friends msg would
 * have produced and handing it over. Plain aliases shift the typed arguments right by one slot.
 * Reply aliases look up the last private-message partner and insert that name as the target. Both
 * run the same data-ready check as CommandManager first.
 */
package de.ZenreVo.FriendsBungee.Commands;

import de.ZenreVo.Friends.Caching.UserCache;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.MSG_Command;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * One alias of /friends msg (/fmsg <Name> <Message>), or with reply set one alias that answers the
 * last private message received (/r <Message>).
 */
public class FriendMSGCommand extends Command {
	
	private FriendsBungee friends;
	private boolean reply;
	
	public FriendMSGCommand(FriendsBungee friends, String name, boolean reply) {
		super(name);
		this.friends = friends;
		this.reply = reply;
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		if (!(sender instanceof ProxiedPlayer))
			return;
		ProxiedPlayer p = (ProxiedPlayer) sender;
		if (!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.DATA_NOT_READY.getMessage()));
			return;
		}
		String[] msgArgs;
		if (reply) {
			UserCache last = MSG_Command.getReply(p.getUniqueId());
			if (last == null) {
				p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_REPLY_NO_REPLY.getMessage()));
				return;
			}
			// Checked after the reply lookup, so a player with no partner hears that first, even
			// with an empty message.
			if (args.length == 0) {
				p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/" + getName() + " <Message>")));
				return;
			}
			// For "/r hi there", args [hi, there] becomes [msg, <last name>, hi, there]: two extra
			// slots in front of the typed words.
			msgArgs = new String[args.length + 2];
			msgArgs[1] = last.getName();
			System.arraycopy(args, 0, msgArgs, 2, args.length);
		} else {
			// For "/fmsg Steve hi", [Steve, hi] becomes [msg, Steve, hi]; with no args the array
			// is just [msg], and MSG_Command deals with the short input.
			msgArgs = new String[args.length + 1];
			System.arraycopy(args, 0, msgArgs, 1, args.length);
		}
		// Slot 0 stands where CommandManager's switch word would be, so MSG_Command sees the same
		// layout either way.
		msgArgs[0] = "msg";
		new MSG_Command(friends, p, msgArgs);
	}
	
}
