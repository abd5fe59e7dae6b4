/*
 * Spigot-side plugin entry point. onEnable loads the files, reads the prefix and connects the
 * FriendSQL pool from the MySQL config; if loading or connecting fails, it disables the plugin.
 * Only after a connection does it open the friends:spigot and friends:bungee channels, refetch
 * data for players already online, detect PlaceholderAPI and PremiumVanish, register commands and
 * listeners, load extensions and optionally check for updates. The static INSTANCE and the flags
 * set along the way are exposed through the getters.
 */
package de.ZenreVo.FriendsSpigot;

import de.ZenreVo.Friends.ExtensionLoader;
import de.ZenreVo.Friends.SQL.FriendSQL;
import de.ZenreVo.Friends.SQL.SpigotDataFetcher;
import de.ZenreVo.FriendsSpigot.Commands.FriendsGUICommand;
import de.ZenreVo.FriendsSpigot.Commands.PartyGUICommand;
import de.ZenreVo.FriendsSpigot.Listeners.BungeeChannelListener;
import de.ZenreVo.FriendsSpigot.Listeners.DamageListener;
import de.ZenreVo.FriendsSpigot.Listeners.FriendEdit_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Listeners.ItemListeners;
import de.ZenreVo.FriendsSpigot.Listeners.JoinListener;
import de.ZenreVo.FriendsSpigot.Listeners.Options_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Listeners.RequestEdit_InventoryListener;
import de.ZenreVo.FriendsSpigot.Listeners.Requests_InventoryListeners;
import de.ZenreVo.FriendsSpigot.Listeners.VanishListener;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;
import de.ZenreVo.FriendsSpigot.Utilities.FileManager;
import de.ZenreVo.FriendsSpigot.Utilities.PAPIExpansion;
import de.ZenreVo.FriendsSpigot.Utilities.UpdateChecker;
import de.ZenreVo.Party.Listeners.Create_InventoryListeners;
import de.ZenreVo.Party.Listeners.EditMember_InventoryListeners;
import de.ZenreVo.Party.Listeners.Party_InventoryListeners;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FriendsSpigot extends JavaPlugin {

	/**
	 * Assigned first in onEnable, so getInstance returns null until the plugin starts enabling.
	 */
	private static FriendsSpigot INSTANCE;
	/**
	 * Fallback console prefix until onEnable replaces it with the configured one.
	 * sendConsoleMessage uses whichever value is current.
	 */
	private String prefix = "Friends |";
	private FriendSQL sql;
	/**
	 * Set only from the update-check callback, so it stays false when checks are disabled or the
	 * fetch fails.
	 */
	private boolean updateNeeded = false;
	private boolean placeholderapi = false;
	private boolean premiumvanish = false;

	public static FriendsSpigot getInstance() {
		return INSTANCE;
	}

	public void onEnable() {
		INSTANCE = this;
		// A failure here returns before anything else is set up, so sql stays null; onDisable
		// checks for that.
		if (!FileManager.loadFiles(this)) {
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		this.prefix = Configs.PREFIX.getText();
		this.sql = new FriendSQL(false);
		// Pool settings come from the ExpertConfiguration section of the MySQL file, in this
		// order: maximum pool size, idle timeout, max lifetime, driver class.
		this.sql.connect(FileManager.grapSQLData(), new Object[] {
				FileManager.MYSQL.getNewCfg().getInt("ExpertConfiguration.MaximumPoolSize"),
				FileManager.MYSQL.getNewCfg().getLong("ExpertConfiguration.IdleTimeout"),
				FileManager.MYSQL.getNewCfg().getLong("ExpertConfiguration.MaxLifeTime"),
				FileManager.MYSQL.getNewCfg().getString("ExpertConfiguration.DriverClass") });

		if (!this.sql.isConnected()) {
			sendConsoleMessage("§cCannot establish a connection to MySQL!");
			sendConsoleMessage("§cDisabling the plugin ..");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		// Messages from the proxy arrive on friends:spigot and are handled by
		// BungeeChannelListener; this server sends on friends:bungee.
		this.getServer().getMessenger().registerIncomingPluginChannel(this, "friends:spigot", new BungeeChannelListener());
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "friends:bungee");

		// Fetches data for players who are already online, since the join listener is registered
		// only later in this method.
		startDataSynchronizationOnRestart();

		if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
			this.placeholderapi = true;
			new PAPIExpansion().register();
		}
		// Must be set before registerListeners, which registers VanishListener only when
		// hasPVanish is true.
		this.premiumvanish = (Bukkit.getPluginManager().getPlugin("PremiumVanish") != null);
		registerCommands();
		registerListeners();
		sendConsoleMessage("§aThe plugin was loaded successfully! [MC1.13 - 1.16]");
		try {
			// A failure to load extensions only prints the trace; the plugin stays enabled and the
			// update check still runs.
			new ExtensionLoader(FileManager.PATH + "/Extensions", false);
			sendConsoleMessage("§aFound (" + ExtensionLoader.getExtensionSize() + ") spigot-extensions!");
			ExtensionLoader.enableExtensions();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		if (Configs.CHECK_FOR_UPDATES.getBoolean()) {
			checkForUpdates();
		}
	}

	private void startDataSynchronizationOnRestart() {
		for (Player player : Bukkit.getOnlinePlayers()) {
			new SpigotDataFetcher(this, player.getUniqueId(), null).fetch();
		}
	}

	private void registerCommands() {
		getCommand("friendsgui").setExecutor(new FriendsGUICommand());
		getCommand("partygui").setExecutor(new PartyGUICommand());
	}

	private void checkForUpdates() {
		// Any fetched version that differs from the plugin.yml version, ignoring case, counts as
		// outdated, even an older one. For example, a local 1.2 against a remote 1.1 still sets
		// the flag.
		new UpdateChecker(this).getVersion(v -> {
			if (!getDescription().getVersion().equalsIgnoreCase(v)) {
				this.updateNeeded = true;
				Bukkit.getConsoleSender().sendMessage(Configs.PREFIX.getText() + " You are running an outdated build. Please update to the newest version of Friends!");
			}

		});
	}

	private void registerListeners() {
		getServer().getPluginManager().registerEvents(new JoinListener(), this);
		getServer().getPluginManager().registerEvents(new ItemListeners(), this);
		getServer().getPluginManager().registerEvents(new Friend_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new FriendEdit_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new Requests_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new RequestEdit_InventoryListener(), this);
		getServer().getPluginManager().registerEvents(new Options_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new DamageListener(), this);
		// Registered only when PremiumVanish was detected in onEnable.
		if (hasPVanish()) {
			getServer().getPluginManager().registerEvents(new VanishListener(), this);
		}

		getServer().getPluginManager().registerEvents(new Party_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new EditMember_InventoryListeners(), this);
		getServer().getPluginManager().registerEvents(new Create_InventoryListeners(), this);
	}

	public void onDisable() {
		// sql is null when file loading failed in onEnable, because enabling stopped before the
		// pool was created.
		if (this.sql != null) {
			this.sql.close();
		}
		ExtensionLoader.disableExtensions();
		sendConsoleMessage("§7The plugin was stopped successfully!");
	}

	public void sendConsoleMessage(String msg) {
		Bukkit.getConsoleSender().sendMessage(this.prefix + " " + msg);
	}

	public boolean isUpdateNeeded() {
		return this.updateNeeded;
	}

	public FriendSQL getSQL() {
		return this.sql;
	}

	public boolean hasPAPI() {
		return this.placeholderapi;
	}

	public boolean hasPVanish() {
		return this.premiumvanish;
	}

	/**
	 * Looks up VanishAPI.isInvisible by reflection on every call. Without PremiumVanish installed,
	 * each call hits ClassNotFoundException, prints the trace and returns false, so the player
	 * counts as visible.
	 */
	public boolean isVanish(Player p) {
		try {
			Method isMethod = Class.forName("de.myzelyam.api.vanish.VanishAPI").getMethod("isInvisible", Player.class);
			return (boolean) isMethod.invoke(null, p);

		} catch (NoSuchMethodException | SecurityException | ClassNotFoundException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/*
	 * A method to reload all files
	 */
	public void reload(Player player) {
		// Only reloads the files; the prefix field and the SQL pool from onEnable are not
		// refreshed. On failure, the calling player is told and the plugin is disabled.
		if (!FileManager.loadFiles(this)) {
			player.sendMessage(this.prefix + " §cError loading files! The plugin was disabled for safety reasons. Please check the log for further informations!");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
}
