/*
 * Handles the party GUI command with the same close, usage, player and data-ready checks as the
 * friends GUI command. It then opens the party creation inventory when no party is cached for the
 * player, or else the view of their current party.
 */
package de.ZenreVo.FriendsSpigot.Commands;

import de.ZenreVo.Friends.SQL.SpigotDataFetcher;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyGUICommand
implements CommandExecutor {
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player p;
        // close is handled first, so it bypasses the usage check; a console sender gets false with
        // no message.
        if (args.length == 1 && args[0].equalsIgnoreCase("close")) {
            if (!(sender instanceof Player)) {
                return false;
            }
            p = (Player)sender;
            p.closeInventory();
            return true;
        }
        if (args.length != 0) {
            sender.sendMessage(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/partygui"));
            return false;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(Messages.NO_PLAYER.getMessage());
            return false;
        }
        p = (Player)sender;
        // No party view is opened until the player's data fetch is complete.
        if (!SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
            p.sendMessage(Messages.DATA_NOT_READY.getMessage());
            return false;
        }
        // A null lookup means the player has no cached party; the else branch calls
        // Partydata.getData again rather than reusing this result.
        if (Partydata.getData(p.getUniqueId()) == null) {
            PInventoryBuilder.openCreateInventory(p);
        } else {
            PInventoryBuilder.openPartyInventory(p, Partydata.getData(p.getUniqueId()));
        }
        return true;
    }
}
