package de.ZenreVo.Party.Commands.SubCommands;

import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PMessages;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * The checks that kick, promote and demote share.
 */
class LeaderChecks {

	/**
	 * The member of p's party with that exact name, or null after telling p why not: he has no
	 * party, is no leader, or nobody of that name is in it.
	 */
	static Partydata.Member getTarget(ProxiedPlayer p, String name) {
		Partydata pdata = Partydata.getData(p.getUniqueId());
		if(pdata == null) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NO_PARTY.getMessage()));
			return null;
		}
		if(!pdata.isLeader(pdata.getSingle(p.getUniqueId()))) {
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NOT_LEADER.getMessage()));
			return null;
		}
		Partydata.Member target = pdata.getSingle(name);
		if(target == null)
			p.sendMessage(TextComponent.fromLegacyText(PMessages.NOT_IN_PARTY.getMessage().replace("%NAME%", name)));
		return target;
	}

}
