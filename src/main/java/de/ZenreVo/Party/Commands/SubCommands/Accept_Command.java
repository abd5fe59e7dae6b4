/*
 * Accepts a pending party invite. The command checks usage, permission and offline mode, then
 * finds the request by inviter name and the party it points to. If Redis sync is on and that party
 * is not cached, accept runs later in the fetcher's callback; in every other case it runs at once.
 * accept rejects missing, joined or full cases before it touches any state. Only then does it
 * consume the request and tell the members, the servers and the joiner.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.BungeePartyDataFetcher;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PlayerJoinPartyEvent;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Accept_Command {

	public Accept_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party accept <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Accept") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		// An offline value of 1 is offline mode; such a player cannot accept.
		if(Options.getOptions(p.getUniqueId()).getOffline() == 1) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_OFFLINEMODE.getMessage()));
			return;
		}
		PRequestdata rdata = PRequestdata.getData(p.getUniqueId());
		PRequestdata.PRequest request = rdata.getSingle(args[1]);
		// A party that has ended in the meantime has no members left.
		Partydata pdata = request == null ? null : Partydata.getByID(request.getParty_id());
		// A party led from another proxy is not cached here: it is loaded for the inviter first.
		if(pdata == null && request != null && RedisSynchronizer.isEnabled) {
			// The callback ignores success and looks the party up again. A fetch that finds
			// nothing therefore falls into accept's own null check.
			new BungeePartyDataFetcher(friends, request.getUuid(), success -> accept(p, args[1], rdata, request, Partydata.getByID(request.getParty_id()))).fetch();
			return;
		}
		accept(p, args[1], rdata, request, pdata);
	}

	private void accept(ProxiedPlayer p, String name, PRequestdata rdata, PRequestdata.PRequest request, Partydata pdata) {
		// This also covers an unknown inviter name, since a null request leaves pdata null.
		if(pdata == null || pdata.getSize() == 0) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_NO_INVITE.getMessage().replace("%NAME%", name)));
			return;
		}
		if(Partydata.getData(p.getUniqueId()) != null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_IN_PARTY.getMessage()));
			return;
		}
		// The size is read before the joiner is added: with a maximum of 5, a party of 4 accepts
		// and grows to 5, while a party of 5 refuses.
		if(pdata.getSize() >= PConfigsBungee.PARTY_MAX_SIZE.getNumber()) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_LIMIT_REACHED.getMessage()));
			return;
		}
		// The request is removed only after every check has passed, so a refused accept keeps the
		// invite.
		rdata.remove(request.getUuid());
		// The servers read "partyId%leader%uuid:name:rank%...%server" and skip the last segment.
		String members = "";
		UUID leader = null;
		for(Partydata.Member memb : pdata.getAll()) {
			members += memb.getUuid() + ":" + memb.getName() + ":" + memb.getLeader() + "%";
			// The member with leader 1 wins; if none has it, the first member stays. For A(0),
			// B(1), C(0) this picks A, then B.
			if(leader == null || memb.getLeader() == 1)
				leader = memb.getUuid();
		}
		// Example: party 12 led by B on server lobby gives
		// "12%<uuidB>%<uuidA>:Alex:0%<uuidB>:Ben:1%lobby". The joiner is not yet in the list.
		String rawData = pdata.getParty_id() + "%" + leader + "%" + members + pdata.getServer();
		// With Redis sync the published JOINPARTY comes back to this proxy too: it tells the members and
		// their servers, loads the party for the joiner's server and adds him to the cached party, so
		// here his row is only written.
		for(Partydata.Member memb : pdata.getAll()) {
			ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
			if(membP == null || RedisSynchronizer.isEnabled)
				continue;
			membP.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_NEW_MEMBER.getMessage().replace("%NAME%", p.getName())));
			// Each member's server gets the member list without the joiner, plus the joiner's
			// UUID.
			SpigotChannelListener.sendData(membP, "PARTYACCEPT", memb.getUuid().toString(), p.getUniqueId().toString(), rawData);
		}
		if(!RedisSynchronizer.isEnabled)
			SpigotChannelListener.sendData(p, "PARTYACCEPT", p.getUniqueId().toString(), p.getUniqueId().toString(), rawData);
		// The joiner enters with rank 0, not as leader.
		pdata.add(new Partydata.Member(p.getUniqueId(), p.getName(), 0, pdata.getParty_id()), true);
		if(RedisSynchronizer.isEnabled)
			pdata.removeData(p.getUniqueId());
		p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_ACCEPT_JOINED.getMessage().replace("%NAME%", request.getName())));
		// The event fires with and without Redis sync.
		BungeeCord.getInstance().getPluginManager().callEvent(new PlayerJoinPartyEvent(pdata.getParty_id(), p.getUniqueId(), p.getName()));
	}

}
