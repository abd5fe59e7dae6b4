/*
 * Handles the friends GUI command. With the single argument close, it closes the sender's open
 * inventory. With no arguments, it opens the friends inventory at page 0 for a player whose data
 * has finished loading. Any other argument count gets a usage message, and a non-player sender is
 * refused.
 */
package de.ZenreVo.FriendsSpigot.Commands;

import de.ZenreVo.Friends.SQL.SpigotDataFetcher;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FriendsGUICommand
implements CommandExecutor {
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player p;
        // The close branch is checked before the argument-count check, so close in any letter case
        // is the only argument that passes; a console sender gets false here with no message.
        if (args.length == 1 && args[0].equalsIgnoreCase("close")) {
            if (!(sender instanceof Player)) {
                return false;
            }
            p = (Player)sender;
            p.closeInventory();
            return true;
        }
        if (args.length != 0) {
            sender.sendMessage(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friendsgui"));
            return false;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(Messages.NO_PLAYER.getMessage());
            return false;
        }
        p = (Player)sender;
        // Refuses until the player's data fetch is complete, so the inventory is not built from an
        // unfinished cache.
        if (!SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId())) {
            p.sendMessage(Messages.DATA_NOT_READY.getMessage());
            return false;
        }
        // An empty sound setting skips the sound. A name that Sound.valueOf does not know throws,
        // which is caught and logged so the inventory still opens.
        try {
            if (Configs.SOUND_INVENTORY.getText().length() > 0) {
                p.playSound(p.getLocation(), Sound.valueOf(Configs.SOUND_INVENTORY.getText().toUpperCase()), 5.0f, 5.0f);
            }
        }
        catch (Exception ex) {
            System.out.println("FRIENDS | INVALID SOUND (" + Configs.SOUND_INVENTORY.getText().toUpperCase() + ") ON OPEN INVENTORY!");
        }
        // Stores page 0 for this player through setPage, whose result is the page handed to the
        // builder.
        InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.setPage(p.getUniqueId(), 0));
        return true;
    }
}
