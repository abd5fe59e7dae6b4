/*
 * Handles accepting one pending friend request, identified by the requester's name, and records
 * whether it went through. After permission, usage, request-existence and own-limit checks, it
 * takes one of two paths. If the requester is online on this proxy with fully fetched data, both
 * players' cached friend lists are updated, both servers are notified over the plugin channel and
 * an accept event is fired. Otherwise the requester's data is loaded from the database
 * asynchronously and the friendship is written there. On both paths the request is removed from
 * the cache and the accepting player is told straight away.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Frienddata.Friend;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Events.PlayerAcceptRequestEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.sql.ResultSet;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

@SuppressWarnings("deprecation")
public class Accept_Command {

	/**
	 * Starts true and is cleared only when a limit check stops the accept; the permission, usage
	 * and missing-request exits leave it true.
	 */
	private boolean successfull = true;
	/**
	 * Assigned from the cache lookup by name, so it stays null when the permission or usage check
	 * returns first or no request from that name exists.
	 */
	private Request request = null;
	
	
	public Request getRequest() {
		return request;
	}
	
	public boolean wasSuccessfull() {
		return successfull;
	}
	
	public Accept_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		
		if(!p.hasPermission("Friends.Commands.Accept") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends accept <Name>")));
			return;
		}
		final String toAccept = args[1];
		request = Requestdata.getData(p.getUniqueId()).getSingle(toAccept);
		if(request == null) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_NO_REQUEST.getMessage().replace("%NAME%", toAccept)));
			return;
		}
		
		// Uses >= because accepting adds one friend: with a limit of 10 and 10 friends already,
		// the accept is refused.
		if(Frienddata.getData(p.getUniqueId()).getSize() >= Playerdata.getData(p.getUniqueId()).getMaxFriends()) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_LIMIT_REACHED.getMessage().replace("%LIMIT%", String.valueOf(Playerdata.getData(p.getUniqueId()).getMaxFriends()))));
			successfull = false;
			return;
		}
		
		ProxiedPlayer toAcceptP = BungeeCord.getInstance().getPlayer(toAccept);
		
		// The database path is taken both when the requester is not connected here and when their
		// data has not finished loading, so the requester's cache is read only once it is
		// complete.
		if(toAcceptP == null || !BungeeDataFetcher.isDataFetchedCompletly(toAcceptP.getUniqueId())) {
			(new DataFetcher("select p.uuid as uuid,p.lastOnline as lastOnline,p.server as server,p.online as online,o.status as status from friends_playerdata p join friends_options o where o.uuid=p.uuid and name='"+escape(toAccept)+"'",new Callback<DataFetcher>() {

				@Override
				public void accept(DataFetcher result) {
					// The query selects the requester's stored state joined with their options;
					// only the first row is used.
					ResultSet rs = result.getResultSet();
					try {
						// No row means the name could not be resolved in the database, so the
						// player gets a generic error and nothing is stored.
						if(!rs.next()){
							p.sendMessage(TextComponent.fromLegacyText(ConfigsBungee.PREFIX.getText()+ " §cSomething went wrong! Please try again later"));
							return;
						}
						
						final String uuid = rs.getString("uuid");
						final String server = rs.getString("server");
						final String status = rs.getString("status");
						final long lastOnline = rs.getLong("lastOnline");
						final int online = rs.getInt("online");
						
						// Only the accepting player's cache gets the new friend here; the
						// requester's side is written by the insert below, which is sent together
						// with the deletion of the request row.
						Frienddata.getData(p.getUniqueId()).add(new Friend(UUID.fromString(uuid), System.currentTimeMillis(), toAccept, "", 0, online, lastOnline, server, status,1),true);
						(new InstantAsyncBungeeSQLUpdate("insert into friends_frienddata(uuid,uuid2,favorite,timestamp,nickname,canSendMessages) values ('"+uuid+"','"+p.getUniqueId().toString()+"','0','"+System.currentTimeMillis()+"', '','1');",
								"delete from friends_requests where uuid='"+uuid+"' and uuid2='"+p.getUniqueId().toString()+"';")).update();
						
						// Only the accepting player's server is told; the fourth data field is "0"
						// here where the online branch sends "1".
						SpigotChannelListener.sendData(p, "ACCEPT", p.getUniqueId().toString() , uuid, toAccept, "0", String.valueOf(lastOnline), server, status);
						
						BungeeCord.getInstance().getPluginManager().callEvent(new PlayerAcceptRequestEvent(p.getUniqueId().toString(), uuid, p.getName(), lastOnline, p.getServer().getInfo().getName(), status));
					} catch(Exception ex) {
						// Any failure while reading the row or writing is logged to the console;
						// the finally block still closes the result.
						ex.printStackTrace();
						System.out.println("Friends | Error handling received data!");
						System.out.println("Friends | Error #105");
						return;
					} finally {
						result.close(true);
					}
					result.close(true);
				}
				
			})).fetch();
		} else {
			// The requester's own friend limit is checked only on this path, where their cached
			// data is available.
			int limit = Playerdata.getData(toAcceptP.getUniqueId()).getMaxFriends();
			if(Frienddata.getData(toAcceptP.getUniqueId()).getSize() >= limit) {
				p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_ACCEPTED_LIMIT.getMessage().replace("%NAME%", toAccept)));
				successfull = false;
				return;
			}
			
			// Each player gets the other as a new friend in their cache, with online set to 1 and
			// last-online set to now, since both are connected.
			Frienddata.getData(p.getUniqueId()).add(new Friend(toAcceptP.getUniqueId(), System.currentTimeMillis(), toAccept,
					"",
					0,
					1,
					System.currentTimeMillis(), toAcceptP.getServer().getInfo().getName(),
					Options.getOptions(toAcceptP.getUniqueId()).getStatus(),1),true);
			Frienddata.getData(toAcceptP.getUniqueId()).add(new Friend(p.getUniqueId(), System.currentTimeMillis(), p.getName(),
					"",
					0,
					1,
					System.currentTimeMillis(), p.getServer().getInfo().getName(), 
					Options.getOptions(p.getUniqueId()).getStatus(),1),true);
			// The requester is told here; the accepting player's notice is sent after the branch.
			toAcceptP.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_NEW_FRIEND.getMessage().replace("%NAME%", p.getName())));
			
			// Each player's server receives an ACCEPT message describing the other player, built
			// from the cached player data and options.
			SpigotChannelListener.sendData(toAcceptP, "ACCEPT", toAcceptP.getUniqueId().toString(),
					p.getUniqueId().toString(), p.getName(), "1", 
					String.valueOf(Playerdata.getData(p.getUniqueId()).getLastOnline()), Playerdata.getData(p.getUniqueId()).getServer(),
					Options.getOptions(p.getUniqueId()).getStatus());
			SpigotChannelListener.sendData(p, "ACCEPT", p.getUniqueId().toString(), 
					toAcceptP.getUniqueId().toString(), toAcceptP.getName(), "1",
					String.valueOf(Playerdata.getData(toAcceptP.getUniqueId()).getLastOnline()), Playerdata.getData(toAcceptP.getUniqueId()).getServer(),
					Options.getOptions(toAcceptP.getUniqueId()).getStatus());
			
			BungeeCord.getInstance().getPluginManager().callEvent(new PlayerAcceptRequestEvent(p.getUniqueId().toString(), toAcceptP.getUniqueId().toString(), p.getName(),
					Playerdata.getData(toAcceptP.getUniqueId()).getLastOnline(), Playerdata.getData(p.getUniqueId()).getServer(), Options.getOptions(toAcceptP.getUniqueId()).getStatus()));
		}
		// Runs for both branches right after the fetch is started, so on the database path the
		// cached request is removed and the confirmation shown before the query completes.
		Requestdata.getData(p.getUniqueId()).remove(toAccept);
		p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ACCEPT_NEW_FRIEND.getMessage().replace("%NAME%", toAccept)));
	}
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escape(String value) {
		// Quotes are doubled as SQL literals require and backslashes are doubled as well; e.g.
		// a\b'c becomes a\\b''c.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
