/*
 * Demotes a party member. A null target from LeaderChecks.getTarget ends the command here without
 * further output. Without Redis the member is demoted and every online member's server is told;
 * with Redis only the other members get a message here. PartyPlayerDemoteEvent fires in both
 * modes.
 */
package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PartyPlayerDemoteEvent;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Demote_Command {

	public Demote_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		if(args.length != 2) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/party demote <Name>")));
			return;
		}
		if(!p.hasPermission("Party.Commands.Demote") && !p.hasPermission("Party.Commands.*")) {
			p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
			return;
		}
		Partydata.Member target = LeaderChecks.getTarget(p, args[1]);
		if(target == null)
			return;
		Partydata pdata = Partydata.getData(p.getUniqueId());
		// A leader cannot demote himself while he is alone in the party.
		if(target.getUuid().equals(p.getUniqueId()) && pdata.getAll().size() == 1) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_DEMOTE_ALONE.getMessage()));
			return;
		}
		// With Redis sync the published DEMOTE comes back to this proxy too: it demotes the member, tells
		// the demoted and the servers; the other members are told here.
		if(!RedisSynchronizer.isEnabled)
			pdata.demote(target);
		// The loop runs after the demotion, over the party's current members.
		for(Partydata.Member memb : pdata.getAll()) {
			ProxiedPlayer membP = BungeeCord.getInstance().getPlayer(memb.getUuid());
			if(membP == null || (RedisSynchronizer.isEnabled && memb == target))
				continue;
			// The target receives CMD_DEMOTE_NEW_MEMBER and all others receive CMD_DEMOTE_DEMOTED,
			// both with the target's name.
			membP.sendMessage(TextComponent.fromLegacyText((memb == target ? PMessages.CMD_DEMOTE_NEW_MEMBER : PMessages.CMD_DEMOTE_DEMOTED).getMessage().replace("%NAME%", target.getName())));
			if(!RedisSynchronizer.isEnabled)
				SpigotChannelListener.sendData(membP, "DEMOTE", memb.getUuid().toString(), target.getUuid().toString());
		}
		BungeeCord.getInstance().getPluginManager().callEvent(new PartyPlayerDemoteEvent(pdata.getParty_id(), target.getUuid(), target.getName()));
	}

}
