/*
 * Turns local friend-system events into one colon-separated text line each and publishes it
 * through RedisSynchronizer's publisher. Every line starts with a type tag, followed by the
 * event's fields in a fixed order that a receiver has to split in the same order. No state is kept
 * between calls, and each handler sends exactly one message.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.Events.FriendChatMessageSendEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerAcceptRequestEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerChangeOptionEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerDenyRequestEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerJumpEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerRemoveFriendEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerSendFriendrequestEvent;
import de.ZenreVo.FriendsBungee.Events.PlayerSendMSGEvent;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class FriendListeners implements Listener {

    /**
     * A friend request becomes REQUEST followed by the sender UUID, sender name, requested UUID
     * and the request text, giving five fields in all.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRequest(PlayerSendFriendrequestEvent e) {
        RedisSynchronizer.getPublisher().publish("REQUEST:" + e.getSenderUUID() + ":" + e.getSenderName() + ":" + e.getRequestedUUID() + ":" + e.getMsg());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeny(PlayerDenyRequestEvent e){
        // The requester's UUID comes first, then the denier's UUID and name, for example
        // DENY:<requester>:<denier>:<name>.
        RedisSynchronizer.getPublisher().publish("DENY:" + e.getUuidRequester() + ":" + e.getUuidDenier() + ":" + e.getNameDenier());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAccept(PlayerAcceptRequestEvent e){
        // ACCEPT packs six fields after the tag: the requester UUID, accepter name, accepter UUID,
        // last-online value, server and status.
        RedisSynchronizer.getPublisher().publish("ACCEPT:" + e.getUuidRequester() + ":" + e.getAccepterName() + ":" + e.getUuidAccepter().toString() + ":" + e.getLastOnline() + ":" + e.getServer() + ":" + e.getStatus());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRemove(PlayerRemoveFriendEvent e){
        // The removed player's UUID comes before the remover's, for example
        // REMOVE:<removed>:<remover>.
        RedisSynchronizer.getPublisher().publish("REMOVE:" + e.getUuidToRemove() + ":" + e.getUuidRemover());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onOptionChange(PlayerChangeOptionEvent e){
        // The player UUID is followed by the option and its new value, both written through their
        // string form.
        RedisSynchronizer.getPublisher().publish("CHANGE_OPTION:" + e.getUuidPlayer().toString() + ":" + e.getOption() + ":" + e.getNewValue());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJump(PlayerJumpEvent e){
        // The jump target's UUID comes first and the jumper second.
        RedisSynchronizer.getPublisher().publish("JUMP:" + e.getJumpTo().toString() + ":" + e.getJumper());
    }

    /**
     * The masked message is the fourth field and sits before the sender's UUID. The mask is what
     * keeps this at five fields, so the trailing UUID can still be found.
     */
    @EventHandler
    public void onMSG(PlayerSendMSGEvent e){
        // colons in the message are masked so the ':'-separated payload stays parseable
        RedisSynchronizer.getPublisher().publish("MSG:" + e.getSendTo().toString() + ":" + e.getNameFrom() + ":" + e.getMsg().replace(":", "[$%&&/(]") + ":" + e.getFrom().toString());
    }

    /**
     * Friend chat has no recipient field. It carries the sender UUID, the sender name and the
     * masked message, which comes last.
     */
    @EventHandler
    public void onChat(FriendChatMessageSendEvent e){
        RedisSynchronizer.getPublisher().publish("FRIENDCHAT:" + e.getSender().toString() + ":" + e.getSenderName() + ":" + e.getMessage().replace(":", "[$%&&/(]"));
    }
}
