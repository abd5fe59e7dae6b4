/*
 * Publishes party events as colon-separated messages through RedisSynchronizer's publisher. Each
 * message starts with a type tag, followed by the party id or player fields in a fixed order. The
 * handlers share no state, and each call sends exactly one message.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Party.Events.PartyChangeServerEvent;
import de.ZenreVo.Party.Events.PartyChatMessageSendEvent;
import de.ZenreVo.Party.Events.PartyPlayerDemoteEvent;
import de.ZenreVo.Party.Events.PartyPlayerPromoteEvent;
import de.ZenreVo.Party.Events.PlayerInviteDenyEvent;
import de.ZenreVo.Party.Events.PlayerInviteToPartyEvent;
import de.ZenreVo.Party.Events.PlayerJoinPartyEvent;
import de.ZenreVo.Party.Events.PlayerLeavePartyEvent;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PartyListeners implements Listener {

    /**
     * INVITE carries the invited UUID, inviter UUID, invited name, party id and timestamp, giving
     * six fields with the tag.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInvite(PlayerInviteToPartyEvent e) {
        RedisSynchronizer.getPublisher().publish("INVITE:" + e.getInvited().toString() + ":" + e.getInviter().toString() + ":" + e.getNameInvited() + ":" + e.getParty_id() + ":" + e.getTimestamp());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAccept(PlayerJoinPartyEvent e) {
        // The party id comes first, then the joining player's UUID and name.
        RedisSynchronizer.getPublisher().publish("JOINPARTY:" + e.getPartyid() + ":" + e.getTojoin().toString() + ":" + e.getNameToJoin());
    }

    /**
     * PDENY carries no party id, only the denier's UUID and name.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeny(PlayerInviteDenyEvent e) {
        RedisSynchronizer.getPublisher().publish("PDENY:" + e.getToDeny().toString() + ":" + e.getNameDenier());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPromote(PartyPlayerPromoteEvent e) {
        // PROMOTE and DEMOTE share one layout: party id, target UUID and target name.
        RedisSynchronizer.getPublisher().publish("PROMOTE:" + e.getPartyid() + ":" + e.getTopromote().toString() + ":" + e.getNametopromote());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDemote(PartyPlayerDemoteEvent e) {
        RedisSynchronizer.getPublisher().publish("DEMOTE:" + e.getPartyid() + ":" + e.getTodemote().toString() + ":" + e.getNameToDemote());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLeave(PlayerLeavePartyEvent e) {
        RedisSynchronizer.getPublisher().publish("LEAVE:" + e.getPartyid() + ":" + e.getToleave().toString() + ":" + e.getNameToLeave());
    }

    /**
     * The masked message is the last field, after the party id, sender UUID and sender name.
     */
    @EventHandler
    public void onChat(PartyChatMessageSendEvent e) {
        // colons in the message are masked so the ':'-separated payload stays parseable
        RedisSynchronizer.getPublisher().publish("PARTYCHAT:" + e.getPartyid() + ":" + e.getSender().toString() + ":" + e.getSendername() + ":" + e.getMessage().replace(":", "[$%&&/(]"));
    }

    /**
     * PCHANGE names only the party and the new server, with no player field.
     */
    @EventHandler
    public void onChange(PartyChangeServerEvent e){
        RedisSynchronizer.getPublisher().publish("PCHANGE:" + e.getPartyid() + ":" + e.getServer());
    }
}
