/*
 * Toggles whether a player appears offline to their friends. It refuses when the permission is
 * missing, the arguments are wrong, the cooldown has not passed or the player is vanished. It then
 * updates the cached option, the database and the other servers. Going offline also leaves any
 * party, and each friend who is online on the proxy gets an online-state update, both over the
 * channel and in their cached entry for this player. A notice, an event and the cooldown timestamp
 * follow.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Events.PlayerChangeOptionEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Commands.SubCommandSerializer;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class OptOffline_Command {

    /**
     * Records the time of each player's last successful toggle, used for the one-second cooldown.
     */
    private static HashMap<UUID, Long> RECENTLY_USED = new HashMap<>();

    /**
     * The declared reflection exceptions are not caught here and pass on to whoever constructs
     * this command.
     */
    public OptOffline_Command(final FriendsBungee friends, final ProxiedPlayer p, final String[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException {
        if (!p.hasPermission("Friends.Commands.Options.Offline") && !p.hasPermission("Friends.Commands.*")) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
            return;
        }

        if (args.length != 1) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends offline")));
            return;
        }

        if (RECENTLY_USED.containsKey(p.getUniqueId())) {
            if (System.currentTimeMillis() - RECENTLY_USED.get(p.getUniqueId()) < 1000) {
                p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_OPT_COOLDOWN.getMessage()));
                return;
            }
        }

        // The vanish state is consulted only when the plugin reports vanish support. A vanished
        // player cannot change this option.
        if (friends.hasPVanish()) {
            if (friends.isVanished(p)) {
                p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_OPT_OFFLINE_VANISHED.getMessage()));
                return;
            }
        }

        final int oldValue = Options.getOptions(p.getUniqueId()).getOffline();
        int newValue;
        // Two-state toggle: 0 becomes 1, and any other value becomes 0.
        if (oldValue == 0) {
            newValue = 1;
        } else {
            newValue = 0;
        }

        Options.getOptions(p.getUniqueId()).setOffline(newValue);

        // Update database
        new InstantAsyncBungeeSQLUpdate("update friends_options set offline='" + newValue + "' where uuid='" + p.getUniqueId() + "'").update();

        // Send data to your other servers
        SpigotChannelListener.sendData(p, "OPTION", "OFFLINE", p.getUniqueId().toString(), newValue + "");

        // Leave the party
        if (newValue == 1) {
            // A party is left only when switching to offline and the player has party data. The
            // leave subcommand is run as if the player had typed it.
            if (Partydata.getData(p.getUniqueId()) != null) {
                SubCommandSerializer.LEAVE_COMMAND.perform(friends, p, new String[] { "leave" });
            }
        }

        // Iterates the sender's cached friends and skips those not connected to this proxy, so
        // offline friends receive no updates.
        for (final Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
            final ProxiedPlayer player = BungeeCord.getInstance().getPlayer(friend.getUuid());
            if (player == null) {
                continue;
            }
            // Sends the inverse of the option as the online flag: hiding (newValue 1) sends 0, and
            // showing (newValue 0) sends 1.
            SpigotChannelListener.sendData(p, "SETOFFLINE", friend.getUuid().toString(), p.getUniqueId().toString(), (newValue == 1 ? 0 : 1) + "");
            if (newValue == 1) {
                // Routed through the friend's own connection so that their server updates its view
                // of this player.
                SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(friend.getUuid()), "OFFLINE", friend.getUuid().toString(), p.getUniqueId().toString());
            } else {
                SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(friend.getUuid()), "ONLINE", friend.getUuid().toString(), p.getUniqueId().toString());
            }

            // Update the cached entry on the friend's side as well
            Frienddata.getData(friend.getUuid()).getSingle(p.getUniqueId()).setOnline(newValue == 1 ? 0 : 1);
        }

        // Value 0 selects the disable message and 1 the enable message.
        if (ConfigsBungee.MESSAGE_WHEN_CHANGING_OPT.getBoolean()) {
            p.sendMessage(TextComponent.fromLegacyText(newValue == 0 ? Messages.CMD_OPT_OFFLINE_DISABLE.getMessage() : Messages.CMD_OPT_OFFLINE_ENABLE.getMessage()));
        }

        // Fired with the option name "OFFLINE" after the friends have been updated.
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerChangeOptionEvent(p.getUniqueId(), "OFFLINE", newValue + ""));

        // Set only on success, so refused attempts leave the earlier timestamp in place.
        RECENTLY_USED.put(p.getUniqueId(), System.currentTimeMillis());
    }
}
