/*
 * Bridges a plugin messaging channel between backend servers and the proxy. Backend servers send
 * requests on "friends:bungee", and each packet is a sequence of writeUTF strings: the acting
 * player's UUID, a channel keyword, and then arguments specific to that keyword. onPluginMessage
 * turns each request into the matching friend, party or option command for that player, or applies
 * a cache or SQL change directly. Replies go back through sendData on "friends:spigot" to the
 * server the target player is currently on.
 */
package de.ZenreVo.FriendsBungee.Listeners;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.AcceptAll_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Accept_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Add_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.DenyAll_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Deny_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Jump_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Nickname_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptJumping_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptMessages_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptOffline_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.OptRequests_Command;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.Remove_Command;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Commands.SubCommandSerializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Stateless listener. All shared state lives in the Options, Frienddata and Partydata caches and
 * in the database.
 */
public class SpigotChannelListener implements Listener {

	@EventHandler
	public void onPluginMessage(PluginMessageEvent e) {
		if (e.getTag().equalsIgnoreCase("friends:bungee")) {
			// Only packets from a backend Server are handled, so a client cannot inject these
			// requests by sending on the same tag.
			if (!(e.getSender() instanceof Server)) return;
			// Read order must match the sender's write order exactly. The UUID comes first, then
			// the keyword, then any arguments.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.getData()));
			try {
				// A malformed UUID string throws IllegalArgumentException here, and the outer
				// catch only prints the stack trace.
				ProxiedPlayer p = BungeeCord.getInstance().getPlayer(UUID.fromString(in.readUTF()));
				String channel = in.readUTF();
				// The keyword is read before this check. A player who has gone offline meanwhile
				// causes the packet to be dropped silently.
				if (p == null) return;
				if (channel.equals("TESTDATA")) {
					p.sendMessage(TextComponent.fromLegacyText("[FriendsBungee] Datenpaket erhalten, bereite Antwort vor..."));
					sendData(p, "TESTDATA", p.getUniqueId().toString());
					return;
				}
				if (channel.equals("JUMP")) {
					new Jump_Command(FriendsBungee.getInstance(), p, new String[] {"jump", in.readUTF()});
					return;
				}
				if (channel.equals("INVITE")) {
					SubCommandSerializer.INVITE_COMMAND.perform(FriendsBungee.getInstance(), p, new String[] {"invite", in.readUTF()});
					return;
				}
				// REMOVE has no return, but the keywords checked after it cannot also match, so
				// nothing else runs.
				if (channel.equals("REMOVE")) {
					String name = in.readUTF();
					new Remove_Command(FriendsBungee.getInstance(), p, new String[] {"remove", name});
					// The removed friend is notified only if they are online on this proxy, looked
					// up by the name as sent.
					ProxiedPlayer toRemove = BungeeCord.getInstance().getPlayer(name);
					if (toRemove != null) {
						sendData(toRemove, "REMOVE", toRemove.getUniqueId().toString(), p.getUniqueId().toString());
					}
				}
				if (channel.equals("ACCEPTALL")) {
					AcceptAll_Command aacmd = new AcceptAll_Command(FriendsBungee.getInstance(), p, new String[] {"acceptall"});
					// Each request that could not be accepted is pushed back as one ACCEPT_FAILURE
					// packet. The timestamp is turned into a string so that every field stays
					// writeUTF-encoded.
					for (Requestdata.Request failed : aacmd.getFailedRequests()) {
						sendData(p, "ACCEPT_FAILURE", p.getUniqueId().toString(), failed.getUuid().toString(), failed.getName(), failed.getMessage(), failed.getTimestamp() + "");
					}
					// A single refresh packet follows all failures, and only when at least one
					// failure occurred.
					if (!aacmd.getFailedRequests().isEmpty()) {
						sendData(p, "ACCEPT_FAILURE_REFRESH", p.getUniqueId().toString());
					}
					return;
				}
				if (channel.equals("DENYALL")) {
					new DenyAll_Command(FriendsBungee.getInstance(), p, new String[] {"denyall"});
					return;
				}
				if (channel.equals("ACCEPT")) {
					Accept_Command acmd = new Accept_Command(FriendsBungee.getInstance(), p, new String[] {"accept", in.readUTF()});
					if (!acmd.wasSuccessfull()) {
						sendData(p, "ACCEPT_FAILURE", p.getUniqueId().toString(), acmd.getRequest().getUuid().toString(), acmd.getRequest().getName(), acmd.getRequest().getMessage(), acmd.getRequest().getTimestamp() + "");
						sendData(p, "ACCEPT_FAILURE_REFRESH", p.getUniqueId().toString());
					}
					return;
				}
				if (channel.equals("DENY")) {
					new Deny_Command(FriendsBungee.getInstance(), p, new String[] {"deny", in.readUTF()});
					return;
				}
				if (channel.equals("STATUS")) {
					String status = in.readUTF();
					Options.getOptions(p.getUniqueId()).setStatus(status);
					// Only friends who are online get their cached copy of this player's status
					// updated and a STATUS packet. Offline friends keep the old cached value here.
					for (Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
						if (BungeeCord.getInstance().getPlayer(friend.getUuid()) == null) {
							continue;
						}
						Frienddata.getData(friend.getUuid()).getSingle(p.getUniqueId()).setStatus(status);
						sendData(BungeeCord.getInstance().getPlayer(friend.getUuid()), "STATUS", friend.getUuid().toString(), p.getUniqueId().toString(), status);
					}
					// escape the player-supplied text before it goes into the SQL literal
					String escapedStatus = status.replace("\\", "\\\\").replace("'", "''");
					new InstantAsyncBungeeSQLUpdate("update friends_options set status='" + escapedStatus + "' where uuid='" + p.getUniqueId().toString() + "'").update();
					return;
				}
				if (channel.equals("OPTION")) {
					String opt = in.readUTF();
					// The value is parsed for every option, so REQUESTS, JUMPING, MSG and OFFLINE
					// still need a numeric second argument. A non-number throws
					// NumberFormatException, which is caught below.
					int value = Integer.parseInt(in.readUTF());
					// An unknown option name matches no case and falls out of the switch. No later
					// keyword check matches "OPTION", so the packet ends up ignored.
					switch (opt) {
						case "PARTY":
							Options.getOptions(p.getUniqueId()).setWantParty(value);
							new InstantAsyncBungeeSQLUpdate("update friends_options set party='" + value + "' where uuid='" + p.getUniqueId().toString() + "'").update();
							return;
						case "REQUESTS":
							// These four options take no value. The command objects are built with
							// only the option name.
							new OptRequests_Command(FriendsBungee.getInstance(), p, new String[] {"requests"});
							return;
						case "JUMPING":
							new OptJumping_Command(FriendsBungee.getInstance(), p, new String[] {"jumping"});
							return;
						case "MSG":
							new OptMessages_Command(FriendsBungee.getInstance(), p, new String[] {"messages"});
							return;
						case "OFFLINE":
							new OptOffline_Command(FriendsBungee.getInstance(), p, new String[] {"offlinemode"});
							return;
						case "JUMPTPA":
							Options.getOptions(p.getUniqueId()).setJumptpa(value);
							new InstantAsyncBungeeSQLUpdate("update friends_options set jumpTPA='" + value + "' where uuid='" + p.getUniqueId().toString() + "'").update();
							return;
					}
				}
				if (channel.equals("ADD")) {
					new Add_Command(FriendsBungee.getInstance(), p, new String[] {"add", in.readUTF()});
					return;
				}
				if (channel.equals("FAVORITE")) {
					// The first argument is the friend's UUID and the second is the flag as an
					// integer. A UUID with no cached entry for this player makes getSingle's
					// result the target of setFavorite.
					Frienddata.getData(p.getUniqueId()).getSingle(UUID.fromString(in.readUTF())).setFavorite(Integer.parseInt(in.readUTF()));
					return;
				}
				if (channel.equals("SENDMSG")) {
					Frienddata.getData(p.getUniqueId()).getSingle(UUID.fromString(in.readUTF())).setCanSendMessages(Integer.parseInt(in.readUTF()));
					return;
				}
				if (channel.equals("NEWPARTY")) {
					// The first argument is parsed as an int and stored with the leader's UUID,
					// name and current server name.
					new Partydata(Integer.parseInt(in.readUTF()), p.getUniqueId(), p.getName(), p.getServer().getInfo().getName()).insertParty();
					return;
				}
				if (channel.equals("LEAVE")) {
					SubCommandSerializer.LEAVE_COMMAND.perform(FriendsBungee.getInstance(), p, new String[] {"leave"});
					return;
				}
				if (channel.equals("PROMOTE")) {
					SubCommandSerializer.PROMOTE_COMMAND.perform(FriendsBungee.getInstance(), p, new String[] {"promote", in.readUTF()});
					return;
				}
				if (channel.equals("DEMOTE")) {
					SubCommandSerializer.DEMOTE_COMMAND.perform(FriendsBungee.getInstance(), p, new String[] {"demote", in.readUTF()});
					return;
				}
				if (channel.equals("KICK")) {
					SubCommandSerializer.KICK_COMMAND.perform(FriendsBungee.getInstance(), p, new String[] {"kick", in.readUTF()});
					return;
				}
				if (channel.equals("NICKNAME")) {
					// Java evaluates arguments left to right, so the first readUTF is the target
					// and the second is the nickname, matching packet order.
					new Nickname_Command(FriendsBungee.getInstance(), p, new String[] {"nickname", in.readUTF(), in.readUTF()});
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Every call shown passes the target player's UUID as the first string, so the receiving
	 * server can tell who the packet is for.
	 */
	public static void sendData(ProxiedPlayer p, String... messages) {
		// Null or disconnected targets are skipped silently, which lets callers pass a lookup
		// result without checking it.
		if (p == null || !p.isConnected()) return;
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		for (String msg : messages) out.writeUTF(msg);
		// The packet is sent to the target's current server, not to the server that sent the
		// original request.
		p.getServer().getInfo().sendData("friends:spigot", out.toByteArray());
	}
}
