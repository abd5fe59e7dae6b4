package de.ZenreVo.FriendsSpigot.Listeners;

import org.bukkit.event.Listener;

/**
 * Registered at start, but no code or setting of the plug-in shows what it handles, so it has no
 * handlers.
 */
public class DamageListener implements Listener {

}
