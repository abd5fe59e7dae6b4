/*
 * Sends a friend request, with an optional message, from the player to another player named in the
 * arguments. First come checks for permission, usage, self-requests, existing friendship and the
 * sender's own limit. If the target is online on this proxy with fully loaded data, further checks
 * run against the target's cached limit, requests and options, and the target's server is told
 * over the plugin channel. Otherwise one database query resolves the target, their request setting
 * and their existing requesters, and a request row is inserted. Both branches end in finish, which
 * caches the request when the target is online and confirms to the sender.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.Caching.Requestdata.Request;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Events.PlayerSendFriendrequestEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.sql.ResultSet;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

@SuppressWarnings("deprecation")
public class Add_Command {
	
	/**
	 * Creates an instance without running any command logic.
	 */
	public Add_Command() {
		
	}
	
	public Add_Command(FriendsBungee friends, ProxiedPlayer p, String[] args){
		
		if(!p.hasPermission("Friends.Commands.Add") && !p.hasPermission("Friends.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// Needs at least two arguments: args[1] is the target name and any further words form the
		// message.
		if(args.length < 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends add <Name> (Message)")));
			return;
		}
		
		String toAdd = args[1];
		
		// Case is ignored, so requesting oneself in any capitalisation is refused.
		if(toAdd.equalsIgnoreCase(p.getName())){
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_SEND_SELF.getMessage()));
			return;
		}
		
		
		if(Frienddata.getData(p.getUniqueId()).getSingle(toAdd) != null){
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_ALREADY_FRIENDS.getMessage().replace("%NAME%", toAdd)));
			return;
		}
		
		// Refused once the sender's friend count has reached their limit, e.g. a limit of 10 with
		// 10 friends.
		if(Playerdata.getData(p.getUniqueId()).getMaxFriends() <= Frienddata.getData(p.getUniqueId()).getSize()) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_LIMIT_REACHED.getMessage()));
			return;
		}
		
		// The cached path is used only when the target is connected here and their data has fully
		// loaded; otherwise the database path is used.
		if(BungeeCord.getInstance().getPlayer(toAdd)!=null && BungeeDataFetcher.isDataFetchedCompletly(BungeeCord.getInstance().getPlayer(toAdd).getUniqueId())) {
			final ProxiedPlayer toAddP = BungeeCord.getInstance().getPlayer(toAdd);
			
			if(Playerdata.getData(toAddP.getUniqueId()).getMaxFriends() <= Frienddata.getData(toAddP.getUniqueId()).getSize()) {
				p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_ADDED_LIMIT_REACHED.getMessage().replace("%NAME%", toAdd)));
				return;
			} else {
				String message = generateMSG(p,args);
				// The sentinel means generateMSG has already told the player what was wrong, so
				// nothing more is sent.
				if(message.equals("EX1047#*+1")) {
					return;
				}
				
				// The target's pending requests are searched by the sender's UUID, so a second
				// request from the same sender is refused.
				if(Requestdata.getData(toAddP.getUniqueId()).getSingle(p.getUniqueId()) != null){
					p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_ALREADY_REQUESTED.getMessage().replace("%NAME%", toAdd)));
					return;
				}
				// A receiveRequests option of 0 means the target does not accept requests.
				if(Options.getOptions(toAddP.getUniqueId()).getReceiveRequests() == 0){
					p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_NO_REQUEST_WANTED.getMessage().replace("%NAME%", toAdd)));
					return;
				}
				
				// An empty message is sent as the string NULL.
				SpigotChannelListener.sendData(toAddP, "ADD",toAddP.getUniqueId().toString(),p.getUniqueId().toString(),
						p.getName(),message.length()>0?message:"NULL");
				
				BungeeCord.getInstance().getPluginManager().callEvent(new PlayerSendFriendrequestEvent(p.getUniqueId().toString(),p.getName(),
						toAddP.getUniqueId().toString(),message));
				finish(toAdd, message, p);
			}
		} else {
			(new DataFetcher("select p.uuid as uuid, r.uuid2 as request, o.receiveRequests from "+
			"friends_playerdata p left join friends_requests r using (uuid) join friends_options o where o.uuid=p.uuid and p.name='"+escape(toAdd)+"'", new Callback<DataFetcher>() {

				@Override
				public void accept(DataFetcher result) {
					// The message is built inside the callback; on the sentinel the result is
					// closed here, since this exit lies outside the try block.
					String message = generateMSG(p,args);
					if(message.equals("EX1047#*+1")) {
						result.close(true);
						return;
					}
					
					ResultSet rs = result.getResultSet();
					String uuid;
					try {
						// No row means no stored player has that name.
						if(!rs.next()){
							p.sendMessage(TextComponent.fromLegacyText(Messages.PLAYER_DOES_NOT_EXIST.getMessage().replace("%NAME%", toAdd)));
							return;
						}
						
						// receiveRequests is the same on every joined row, so the first row is
						// enough.
						if(rs.getInt("receiveRequests") == 0){
							p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_NO_REQUEST_WANTED.getMessage().replace("%NAME%", toAdd)));
							return;
						}

						// The target's UUID is the same on every row.
						uuid = rs.getString("uuid");
						
						 // The left join yields one row per pending requester of the target, with
						 // request null when there are none. The do-while checks the row already
						 // read before advancing. E.g. with requesters A and B there are two rows,
						 // and a match on either stops the request.
						 do {
							 String requestUUID = rs.getString("request");
							 if(p.getUniqueId().toString().equals(requestUUID)) {
								 p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_ALREADY_REQUESTED.getMessage().replace("%NAME%", toAdd)));
								 return;
							 }
						} while(rs.next());
						
						(new InstantAsyncBungeeSQLUpdate("insert into friends_requests(uuid,uuid2,message,timestamp) values ('"+uuid+"','"+p.getUniqueId().toString()+"','"+escape(message)+"','"+System.currentTimeMillis()+"')")).update();
						
						// The event and finish run only after the insert has been queued.
						BungeeCord.getInstance().getPluginManager().callEvent(new PlayerSendFriendrequestEvent(p.getUniqueId().toString(),p.getName(),
								uuid,message));
						finish(toAdd, message, p);
					} catch(Exception ex) {
						// Failures are logged to the console; the finally block still closes the
						// result.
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
		}
	}
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Called from both branches once every check has passed; the request enters the target's
	 * cached requests only if the target is connected to this proxy.
	 */
	private void finish(String toAdd, String message, ProxiedPlayer player) {
		ProxiedPlayer toAddP = null;
		if(BungeeCord.getInstance().getPlayer(toAdd) != null) {
			toAddP = BungeeCord.getInstance().getPlayer(toAdd);
			Requestdata.getData(toAddP.getUniqueId()).sendRequest(new Request(player.getUniqueId(),player.getName(),message,System.currentTimeMillis()));
		}
		
		player.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_REQUEST_SEND.getMessage().replace("%NAME%", toAdd)));
		
		// The message is echoed only when request messages are enabled and one was given.
		if(ConfigsBungee.ADDMESSAGE_ENABLE.getBoolean() && message.length()>0){
			player.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_REQUEST_MESSAGE_SEND.getMessage().replace("%MESSAGE%", message)));
		}
	}
	
	
	/**
	 * Returns an empty string when no words follow the name. It returns the sentinel, after
	 * telling the player, when messages are disabled or too long.
	 */
	private String generateMSG(ProxiedPlayer player, String[] args) {
		String message = "";
		if(args.length > 2){
			if(!ConfigsBungee.ADDMESSAGE_ENABLE.getBoolean()){
				player.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends add <Name>")));
				return "EX1047#*+1";
			}
			// Each word gets a leading space and the substring drops the first one: the args add,
			// Bob, hi, there give "hi there".
			for(int i = 2; i<args.length; i++){
				message+=" "+args[i];
			}
			message = message.substring(1);
			// The limit applies to the joined length, spaces included: "hi there" counts 8.
			if(message.length()>ConfigsBungee.ADDMESSAGE_CHARLIMIT.getNumber()){
				player.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_MESSAGE_CHAR_LIMIT.getMessage().replace("%LIMIT%", String.valueOf(ConfigsBungee.ADDMESSAGE_CHARLIMIT.getNumber()))));
				return "EX1047#*+1";
			}
		}
		return message;
	}
}
