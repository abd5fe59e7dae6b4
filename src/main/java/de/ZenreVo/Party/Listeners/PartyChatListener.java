/*
 * Turns chat that starts with the configured party prefix into party chat. The chat event is
 * cancelled, the sender's data and party are checked, a PartyChatMessageSendEvent is fired with
 * the raw text, and the prefix-stripped text goes to every member online on this proxy, the sender
 * included.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PartyChatMessageSendEvent;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Chat that starts with the party chat prefix goes to the party's members instead of the server.
 */
public class PartyChatListener implements Listener {

	@EventHandler
	public void onChat(ChatEvent e) {
		// Commands, events already cancelled and chat without the prefix pass through to the
		// server unchanged.
		if(e.isCancelled() || e.isCommand() || !e.getMessage().startsWith(PConfigsBungee.PARTY_CHAT_FORMAT.getText()))
			return;
		// Cancelling comes before the checks, so even a rejected party message never reaches the
		// server chat.
		e.setCancelled(true);
		ProxiedPlayer p = (ProxiedPlayer) e.getSender();
		// A player whose data is still loading gets no party lookup yet.
		if(!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.DATA_NOT_READY.getMessage()));
			return;
		}
		Partydata pdata = Partydata.getData(p.getUniqueId());
		if(pdata == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NO_PARTY.getMessage()));
			return;
		}
		BungeeCord.getInstance().getPluginManager().callEvent(new PartyChatMessageSendEvent(pdata.getParty_id(), p.getUniqueId(), p.getName(), e.getMessage()));
		// Stripped the same way as on the Redis side.
		String message = e.getMessage().replace(PConfigsBungee.PARTY_CHAT_FORMAT.getText(), "");
		// The message sent is the stripped one, and replace removes every occurrence of the
		// prefix: with "@" as prefix, "@hi @all" arrives as "hi all".
		for(Partydata.Member memb : pdata.getAll()) {
			ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
			if(membP != null)
				membP.sendMessage(TextComponent.fromLegacyText(PMessages.CHAT_MESSAGE.getMessage().replace("%NAME%", p.getName()).replace("%MESSAGE%", message)));
		}
	}

}
