/*
 * Handles the friends jumping option, which cycles a player's jump setting through three values.
 * After checking permission, argument count and a one-second per-player cooldown, it updates the
 * cached option, saves it to the database asynchronously, sends it to the other servers, may
 * notify the player, fires a change event and finally records the time of use.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Events.PlayerChangeOptionEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class OptJumping_Command {

    /**
     * Holds the time of each player's last successful toggle, shared by every invocation. The map
     * is private, and entries are only added or overwritten.
     */
    private static ConcurrentHashMap<UUID, Long> RECENTLY_USED = new ConcurrentHashMap<>();

    public OptJumping_Command(final FriendsBungee friends, final ProxiedPlayer p, final String[] args) {
        if (!p.hasPermission("Friends.Commands.Options.Jumping") && !p.hasPermission("Friends.Commands.*")) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
            return;
        }

        if (args.length != 1) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends jumping")));
            return;
        }

        if (RECENTLY_USED.containsKey(p.getUniqueId())) {
            // A player whose last toggle was less than 1000 ms ago is refused. At exactly 1000 ms
            // the toggle goes through.
            if (System.currentTimeMillis() - RECENTLY_USED.get(p.getUniqueId()) < 1000) {
                p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_OPT_COOLDOWN.getMessage()));
                return;
            }
        }

        final int oldValue = Options.getOptions(p.getUniqueId()).getAllowJumping();
        // Cycles 0 → 1 → 2 → 0. Any value other than 0 or 1 also becomes 0.
        final int newValue = oldValue == 0 ? 1 : (oldValue == 1 ? 2 : 0);

        Options.getOptions(p.getUniqueId()).setAllowJumping(newValue);

        // Update database
        new InstantAsyncBungeeSQLUpdate("update friends_options set jumping='" + newValue + "' where uuid='" + p.getUniqueId() + "'").update();

        // Send data to your other servers
        SpigotChannelListener.sendData(p, "OPTION", "JUMPING", p.getUniqueId().toString(), newValue + "");

        if (ConfigsBungee.MESSAGE_WHEN_CHANGING_OPT.getBoolean()) {
            // Value 0 selects the disable message, 1 the enable message and 2 the favorites
            // message.
            p.sendMessage(TextComponent.fromLegacyText(newValue == 0 ? Messages.CMD_OPT_JUMP_DISABLE.getMessage() : (newValue == 1 ? Messages.CMD_OPT_JUMP_ENABLE.getMessage() : Messages.CMD_OPT_JUMP_FAVORITES.getMessage())));
        }
        // The event is fired only after the cache, the database and the other servers have been
        // given the new value.
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerChangeOptionEvent(p.getUniqueId(), "JUMPING", newValue + ""));

        // The timestamp is stored only after a successful toggle, so refused attempts do not
        // extend the cooldown.
        RECENTLY_USED.put(p.getUniqueId(), System.currentTimeMillis());
    }
}
