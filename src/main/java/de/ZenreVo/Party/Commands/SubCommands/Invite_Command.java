/*
 * Sends a party invite. The checks run in order: usage, permission, the sender's offline mode,
 * self-invite, then the target's presence, loaded data, offline mode, willingness and existing
 * party. An inviter with no party gets a new one before the invite is recorded. The request is
 * stored locally only without Redis sync, while the sent message and PlayerInviteToPartyEvent
 * happen in both modes.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PlayerInviteToPartyEvent;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Invite_Command {

	public Invite_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party invite <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Invite") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		if(Options.getOptions(p.getUniqueId()).getOffline() == 1) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_OFFLINEMODE.getMessage()));
			return;
		}
		// The name is compared ignoring case, before any lookup.
		if(args[1].equalsIgnoreCase(p.getName())) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_SELF.getMessage()));
			return;
		}
		ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[1]);
		// A player in offline mode counts as not online.
		if(target == null || !BungeeDataFetcher.isDataFetchedCompletly(target.getUniqueId()) || Options.getOptions(target.getUniqueId()).getOffline() == 1) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.PLAYER_OFFLINE.getMessage().replace("%NAME%", args[1])));
			return;
		}
		// A WantParty value of 0 means the target refuses party invites.
		if(Options.getOptions(target.getUniqueId()).getWantParty() == 0) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_NO_INVITES.getMessage().replace("%NAME%", target.getName())));
			return;
		}
		if(Partydata.getData(target.getUniqueId()) != null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_IN_PARTY.getMessage().replace("%NAME%", target.getName())));
			return;
		}
		Partydata pdata = Partydata.getData(p.getUniqueId());
		if(pdata == null) {
			// A new party takes the inviter as its first member and the name of his current
			// server.
			pdata = new Partydata(p.getUniqueId(), p.getName(), p.getServer().getInfo().getName());
			// The inviter's server learns of the new party before it is written, using the id the
			// constructor assigned.
			SpigotChannelListener.sendData(p, "NEWPARTY", p.getUniqueId().toString(), pdata.getParty_id() + "");
			pdata.insertParty();
		} else if(pdata.getSize() >= PConfigsBungee.PARTY_MAX_SIZE.getNumber()) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_LIMIT_REACHED.getMessage()));
			return;
		}
		// The request and the event share one timestamp.
		long timestamp = System.currentTimeMillis();
		// With Redis sync the published INVITE comes back to this proxy too and delivers the invite.
		if(!RedisSynchronizer.isEnabled)
			PRequestdata.getData(target.getUniqueId()).sendRequest(new PRequestdata.PRequest(p.getUniqueId(), p.getName(), timestamp, pdata.getParty_id()));
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_SENT.getMessage().replace("%NAME%", target.getName())));
		BungeeCord.getInstance().getPluginManager().callEvent(new PlayerInviteToPartyEvent(target.getUniqueId(), p.getUniqueId(), p.getName(), pdata.getParty_id(), timestamp));
	}

}
