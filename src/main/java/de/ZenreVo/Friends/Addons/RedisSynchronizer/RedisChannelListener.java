/*
 * Listens on Redis for cross-proxy friend, party and chat events and mirrors each one onto this
 * proxy's caches and connected players. run pattern-subscribes to every channel but only acts on
 * "redis_friends" messages, which are colon-separated fields with the action name first. Several
 * actions first check whether the acting player is connected here and skip if so, so the proxy
 * that published the event does not apply it twice. Changes are pushed to players' backend servers
 * through SpigotChannelListener.sendData. subscribe puts run on an async task, because psubscribe
 * blocks its thread until the connection ends.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import com.imaginarycode.minecraft.redisbungee.RedisBungee;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkJoinListener;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkQuitListener;
import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.UserCache;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.FriendsBungee.Commands.SubCommands.MSG_Command;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Commands.SubCommands.Leave_Command;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import java.sql.ResultSet;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;

import redis.clients.jedis.JedisPubSub;

public class RedisChannelListener extends RedisConnection {

	/**
	 * Set by subscribe and stays null until then; disconnect cancels it.
	 */
	private ScheduledTask task;

	public RedisChannelListener(String host, int port, String password) {
		super(host, port, password);
	}

	/**
	 * Runs the blocking subscription on the proxy's async scheduler, so it never holds the main
	 * proxy thread.
	 */
	public void subscribe() {
		this.task = FriendsBungee.getInstance().getProxy().getScheduler().runAsync(FriendsBungee.getInstance(), this);
	}

	/**
	 * Closing the socket makes the blocking psubscribe in run throw into its empty catch, which
	 * ends run; the task is then cancelled.
	 */
	@Override
	public void disconnect() {
		if (getJedis() != null)
			getJedis().disconnect();
		if (this.task != null)
			this.task.cancel();
	}

	@Override
	public void run() {
		// Without a live connection run returns at once and nothing is subscribed.
		if (!isConnected())
			return;
		try {
			// The pattern "*" delivers every channel on the Redis server; the check below keeps
			// only "redis_friends".
			getJedis().psubscribe(new JedisPubSub() {
				@Override
				public void onPMessage(String pattern, String channel, String message) {
					if (channel.equals("redis_friends")) {
						// Messages are colon-separated; the first field names the action
						String[] msg = message.split(":");
						// Each action reads fixed field positions. A malformed message (too few
						// fields, bad UUID or number) is printed and skipped, so the subscription
						// goes on.
						try {
							// A return inside a case ends handling of this one message only; the
							// subscription stays open.
							switch (msg[0]) {
							case "DENY":
								// DENY fields are the requester (msg[1]), the denier's UUID
								// (msg[2]) and the denier's name (msg[3]); nothing happens when
								// the denier is connected here.
								if (BungeeCord.getInstance().getPlayer(UUID.fromString(msg[2])) != null)
									return;
								UUID toDeny = UUID.fromString(msg[1]);
								if (BungeeCord.getInstance().getPlayer(toDeny) != null) {
									BungeeCord.getInstance().getPlayer(toDeny)
											.sendMessage(TextComponent.fromLegacyText(
													Messages.CMD_DENY_DENIED_REQUEST.getMessage().replace("%NAME%", msg[3])));
								}
								break;
							case "PDENY":
								// PDENY fields are the player to inform (msg[1]) and the name put
								// in the message (msg[2]); there is no check for a local sender.
								if (BungeeCord.getInstance().getPlayer(UUID.fromString(msg[1])) != null) {
									BungeeCord.getInstance().getPlayer(UUID.fromString(msg[1]))
											.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_DENY_DENIED.getMessage()
													.replace("%NAME%", msg[2])));
								}
								break;
							// Fields: requester, accepter name, accepter UUID, last-online millis,
							// and the server and status, which split drops when empty (then "").
							case "ACCEPT":
								UUID requester = UUID.fromString(msg[1]);
								String accepterName = msg[2];
								UUID accepter = UUID.fromString(msg[3]);
								long lastOnline = Long.parseLong(msg[4]);
								String server = (msg.length > 5 ? msg[5] : "");
								String status = (msg.length > 6 ? msg[6] : "");
								ProxiedPlayer requesterP = BungeeCord.getInstance().getPlayer(requester);
								// Only the requester's proxy adds the friend entry, and only when
								// the accepter is on another proxy. The online flag comes from
								// RedisBungee's network-wide view, so an accepter on proxy B shows
								// as online (1) to a requester on proxy A.
								if (requesterP != null && BungeeCord.getInstance().getPlayer(accepter) == null) {
									Frienddata.getData(requester)
											.add(new Frienddata.Friend(accepter, System.currentTimeMillis(), accepterName,
													"", 0, (RedisBungee.getApi().isPlayerOnline(accepter) ? 1 : 0),
													lastOnline, server, status, 1), false);
									SpigotChannelListener.sendData(requesterP, "ACCEPT", requesterP.getUniqueId().toString(),
											accepter.toString(), accepterName, "1", lastOnline + "", server, status);
									requesterP.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_NEW_FRIEND
											.getMessage().replace("%NAME%", accepterName)));
								}
								ProxiedPlayer accepterP = BungeeCord.getInstance().getPlayer(accepter);
								// On the accepter's proxy the requester's friend entry must
								// already be in the accepter's cache; it is only marked online
								// here, never created.
								if (accepterP != null && requesterP == null) {
									if (RedisBungee.getApi().isPlayerOnline(requester)) {
										Frienddata.getData(accepter).getSingle(requester).setOnline(1);
										SpigotChannelListener.sendData(accepterP, "ONLINE",
												accepter.toString(), requester.toString());
									}
								}
								break;
							case "REMOVE":
								// REMOVE fields are the removed player (msg[1]) and the remover
								// (msg[2]). The name in the notice comes from the Friend that
								// fd.remove returns.
								UUID toRemove = UUID.fromString(msg[1]);
								UUID remover = UUID.fromString(msg[2]);
								ProxiedPlayer toRemoveP = BungeeCord.getInstance().getPlayer(toRemove);
								if (BungeeCord.getInstance().getPlayer(remover) == null && toRemoveP != null) {
									Frienddata fd = Frienddata.getData(toRemove);
									Frienddata.Friend removedFriend = fd.remove(remover);
									SpigotChannelListener.sendData(toRemoveP, "REMOVE", toRemoveP.getUniqueId().toString(),
											msg[2]);
									toRemoveP.sendMessage(TextComponent.fromLegacyText(
											Messages.CMD_REMOVE_FRIEND_REMOVED.getMessage().replace("%NAME%", removedFriend.getName())));
								}
								break;
							case "LEAVE":
								// Only the leaver's UUID in msg[2] is read; msg[1] is not used by
								// this case.
								UUID toLeave = UUID.fromString(msg[2]);
								Leave_Command.performLeaveWithUUID(toLeave, false);
								break;
							case "JOINPARTY":
								// JOINPARTY fields are the party id, the joiner's UUID and the
								// joiner's name. When the party is not cached on this proxy, the
								// message is ignored.
								int partyid = Integer.parseInt(msg[1]);
								ProxiedPlayer toJoin = BungeeCord.getInstance().getPlayer(UUID.fromString(msg[2]));
								Partydata pdata = Partydata.getByID(partyid);
								if (pdata == null)
									return;
								// The members are notified before the joiner is added below, so
								// the joiner gets no "new member" notice about himself.
								for (Partydata.Member memb : pdata.getAll()) {
									if (BungeeCord.getInstance().getPlayer(memb.getUuid()) != null) {
										BungeeCord.getInstance().getPlayer(memb.getUuid())
												.sendMessage(TextComponent
														.fromLegacyText(PMessages.CMD_ACCEPT_NEW_MEMBER.getMessage()
																.replace("%NAME%", msg[3])));
										SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(memb.getUuid()),
												"PARTYACCEPT_REDIS", memb.getUuid().toString(), msg[2], msg[3]);
									}
								}
								pdata.add(new Partydata.Member(UUID.fromString(msg[2]), msg[3], 0, pdata.getParty_id()),
										false);
								// The joiner is only on the publishing proxy, whose cached party now holds him,
								// so only his server reloads it. A reload here would swap in a new party that is
								// still empty while the loop above reads it, and could read the database before
								// the joiner's row or the accepted invite's deletion is written.
								if (toJoin != null)
									SpigotChannelListener.sendData(toJoin, "FETCH_PARTY", toJoin.getUniqueId().toString());
								break;
							case "MSG":
								// MSG fields are the recipient, the sender's name, the text and
								// the sender's UUID. The sender's UUID is parsed even when the
								// recipient is not here, so a malformed one is still reported.
								ProxiedPlayer toSend = BungeeCord.getInstance().getPlayer(UUID.fromString(msg[1]));
								UUID msgSenderUUID = UUID.fromString(msg[4]);
								if (toSend != null) {
									toSend.sendMessage(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes(
											'&', msg[3].replace("[$%&&/(]", ":"))));
									// Records the remote sender as this player's reply target
									// through MSG_Command.setReply.
									MSG_Command.setReply(toSend.getUniqueId(), new UserCache(msgSenderUUID,
											System.currentTimeMillis(), msg[2], null, 1, 1, 0, "", "", 1));
								}
								break;
							case "REQUEST":
								// REQUEST fields are the sender, the sender's name, the requested
								// player and an optional fourth value. The request is cached only
								// when the sender is elsewhere, the requested player is here, and
								// his data has been fully fetched; otherwise it is dropped on this
								// proxy.
								UUID sender = UUID.fromString(msg[1]);
								UUID requested = UUID.fromString(msg[3]);
								ProxiedPlayer toRequest = BungeeCord.getInstance().getPlayer(requested);
								if (BungeeCord.getInstance().getPlayer(sender) == null) {
									if (toRequest != null) {
										if (BungeeDataFetcher.isDataFetchedCompletly(requested)) {
											Requestdata rd = Requestdata.getData(requested);
											rd.sendRequest(new Requestdata.Request(sender, msg[2], (msg.length > 4 ? msg[4] : ""),
													System.currentTimeMillis()));
											// When msg[4] is missing, the backend gets the text
											// "NULL", while the cached request stores "".
											SpigotChannelListener.sendData(toRequest, "ADD",
													toRequest.getUniqueId().toString(), sender.toString(), msg[2],
													(msg.length > 4 ? msg[4] : "NULL"));
										}
									}
								}
								break;
							case "CHANGE_OPTION":
								// Only the OFFLINE option is handled. Value 1 runs the quit path
								// and 0 the join path, so a player who turns on offline mode looks
								// like he left; other values are ignored.
								if (msg[2].equalsIgnoreCase("OFFLINE")) {
									int newValue = Integer.parseInt(msg[3]);
									if (newValue == 1)
										NetworkQuitListener.performQuit(UUID.fromString(msg[1]));
									else if (newValue == 0)
										NetworkJoinListener.performJoin(UUID.fromString(msg[1]));
								}
								break;
							case "PROMOTE":
								// PROMOTE fields are the party id and the member's UUID. The
								// promoted player is told before the party lookup, so he is
								// informed even when this proxy has no cached copy of the party.
								UUID toPromote = UUID.fromString(msg[2]);
								if (BungeeCord.getInstance().getPlayer(toPromote) != null) {
									BungeeCord.getInstance().getPlayer(toPromote)
											.sendMessage(TextComponent
													.fromLegacyText(PMessages.CMD_PROMOTE_NEW_LEADER.getMessage()));
								}
								Partydata promoteParty = Partydata.getByID(Integer.parseInt(msg[1]));
								if (promoteParty == null)
									return;
								promoteParty.promote(promoteParty.getSingle(toPromote));
								for (Partydata.Member memb : promoteParty.getAll()) {
									if (BungeeCord.getInstance().getPlayer(memb.getUuid()) != null)
										SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(memb.getUuid()),
												"PROMOTE", memb.getUuid().toString(), toPromote.toString());
								}
								break;
							case "DEMOTE":
								// DEMOTE follows the same order as PROMOTE, with demote in place
								// of promote.
								UUID toDemote = UUID.fromString(msg[2]);
								if (BungeeCord.getInstance().getPlayer(toDemote) != null) {
									BungeeCord.getInstance().getPlayer(toDemote).sendMessage(TextComponent
											.fromLegacyText(PMessages.CMD_DEMOTE_NEW_MEMBER.getMessage()));
								}
								Partydata demoteParty = Partydata.getByID(Integer.parseInt(msg[1]));
								if (demoteParty == null)
									return;
								demoteParty.demote(demoteParty.getSingle(toDemote));
								for (Partydata.Member memb : demoteParty.getAll()) {
									if (BungeeCord.getInstance().getPlayer(memb.getUuid()) != null)
										SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(memb.getUuid()),
												"DEMOTE", memb.getUuid().toString(), toDemote.toString());
								}
								break;
							case "INVITE":
								// INVITE fields are the invited player, the inviter's UUID, the
								// inviter's name and the party id. The request is cached only on
								// the invited player's proxy.
								ProxiedPlayer toInviteP = BungeeCord.getInstance().getPlayer(UUID.fromString(msg[1]));

								if (toInviteP == null)
									return;
								PRequestdata.getData(toInviteP.getUniqueId()).sendRequest(
										new PRequestdata.PRequest(UUID.fromString(msg[2]), msg[3],
												System.currentTimeMillis(), Integer.parseInt(msg[4])));
								break;
							case "OFFLINE":
								// OFFLINE carries only the UUID and runs the same quit path as
								// CHANGE_OPTION with value 1.
								NetworkQuitListener.performQuit(UUID.fromString(msg[1]));
								break;
							case "JUMP":
								// JUMP fields are the target player and the name of the player who
								// jumped to him.
								ProxiedPlayer toJump = BungeeCord.getInstance().getPlayer(UUID.fromString(msg[1]));

								if (toJump != null)
									toJump.sendMessage(TextComponent.fromLegacyText(
											Messages.CMD_JUMP_JUMPTOYOU.getMessage().replace("%NAME%", msg[2])));

								break;
							case "PCHANGE":
								Partydata changedParty = Partydata.getByID(Integer.parseInt(msg[1]));
								if (changedParty == null)
									return;
								// As in the local ChangeServerListener, the party's server is set first, so
								// the members' connects below do not move the party again.
								changedParty.setServer(msg[2]);
								for (Partydata.Member memb : changedParty.getAll()) {
									ProxiedPlayer mem = BungeeCord.getInstance().getPlayer(memb.getUuid());
									// With force-join, each local member not yet on the target
									// server is told and connected. The server names are compared
									// case-insensitively, so "Lobby" and "lobby" count as the same
									// server. Without force-join, members only get the
									// join-request component.
									if (PConfigsBungee.PARTY_FORCE_JOIN.getBoolean()) {
										if (mem != null && mem.getServer() != null) {
											if (!mem.getServer().getInfo().getName().toLowerCase()
													.equals(msg[2].toLowerCase())) {
												mem.sendMessage(TextComponent
														.fromLegacyText(PMessages.SWTICH_SERVER_SWITCH.getMessage()
																.replace("%SERVER%", msg[2])));
												mem.connect(BungeeCord.getInstance().getServerInfo(msg[2]));
											}
										}
									} else if (BungeeCord.getInstance().getPlayer(memb.getUuid()) != null) {
										mem.sendMessage(
												TextComponentBuilder.FriendComponents.createPartyJoinRequest(msg[2]));
									}
								}
								break;
							case "FRIENDCHAT":
								// FRIENDCHAT fields are the sender's UUID, name and text. When the
								// sender is here, the message is ignored.
								UUID senderUUID = UUID.fromString(msg[1]);
								if (BungeeCord.getInstance().getPlayer(senderUUID) != null)
									return;
								// Selects every friend of the sender, with the friend's favorite
								// flag and receiveMsg option. The sender's UUID comes from
								// UUID.fromString, so only a parsed UUID reaches the query text.
								// The callback runs when fetch delivers the result.
								new DataFetcher(
										"select p.uuid as uuid,p.name as name,f.favorite,o.receiveMsg as msg from "
												+ "friends_playerdata p join "
												+ "friends_options o using (uuid) join " + "friends_frienddata f on f.uuid2=p.uuid and f.uuid='"
												+ senderUUID.toString() + "'",
										new Callback<DataFetcher>() {

											@Override
											public void accept(DataFetcher t) {
												try {
													ResultSet rs = t.getResultSet();
													while (rs.next()) {
														ProxiedPlayer toSend = BungeeCord.getInstance().getPlayer(UUID.fromString(rs.getString("uuid")));
														if (toSend != null) {
															// A receiveMsg of 1 accepts chat from all friends,
															// and 2 only from favorites. For example, msg 2 with
															// favorite 0 receives nothing; other values receive
															// nothing either.
															if (rs.getInt("msg") == 1 || (rs.getInt("msg") == 2 && rs.getInt("favorite") == 1)) {
																// Restores escaped colons and removes the configured
																// friend-chat format text before the message is
																// inserted.
																toSend.sendMessage(TextComponent.fromLegacyText(Messages.FRIENDCHAT_FORMAT
																		.getMessage().replace("%NAME%", msg[2]).replace("%MESSAGE%", msg[3].replace("[$%&&/(]", ":").replace(ConfigsBungee.FRIENDCHAT_FORMAT.getText(), ""))));
															}
														}
													}
												} catch (Exception ex) {
													// After an error the loop stops, but the finally
													// block still closes the fetcher.
													ex.printStackTrace();
													return;
												} finally {
													t.close(true);
												}
												t.close(true);
											}

										}).fetch();
								break;
							case "PARTYCHAT":
								// PARTYCHAT fields are the party id, the sender's UUID, the
								// sender's name and the text. Only local members of a party cached
								// here receive it, and only when the sender is elsewhere.
								if (BungeeCord.getInstance().getPlayer(UUID.fromString(msg[2])) != null)
									return;
								Partydata chatParty = Partydata.getByID(Integer.parseInt(msg[1]));
								if (chatParty == null)
									return;
								for (Partydata.Member memb : chatParty.getAll()) {
									if (BungeeCord.getInstance().getPlayer(memb.getUuid()) != null)
										BungeeCord.getInstance().getPlayer(memb.getUuid())
												.sendMessage(TextComponent.fromLegacyText(PMessages.CHAT_MESSAGE.getMessage()
														.replace("%NAME%", msg[3])
														.replace("%MESSAGE%",
																msg[4].replace("[$%&&/(]", ":").replace(
																		PConfigsBungee.PARTY_CHAT_FORMAT.getText(), ""))));
								}
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}, "*");
		} catch (Exception ex) {
		}
	}

}
