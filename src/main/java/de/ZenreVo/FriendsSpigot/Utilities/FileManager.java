/*
 * Manages five data files under plugins/FriendsPremium as enum constants, each keeping a File and
 * a UTF-8 YAML configuration loaded once. loadFiles must run first. It copies bundled resources
 * into the plugin data folder where missing and loads every constant. Only if no load failed does
 * it add missing keys through updateFiles and then load configs, messages, items and inventories
 * for the friends and party features. The static save and exists helpers build a new configuration
 * from the file on each call rather than using the cached one.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.Party.Utilities.PConfigs;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;
import de.ZenreVo.Party.Utilities.PItemStacks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public enum FileManager {

	/**
	 * An empty path places the file directly in PATH.
	 */
	CONFIG("", "config.yml"), MESSAGES("", "messages_spigot.yml"), MYSQL("", "MySQL.yml"),
			FORBIDDEN_PHRASES("", "forbidden_phrases.txt"), PARTY("", "party.yml");

	/**
	 * Set when any load fails; loadFiles then skips all further loading and returns false. Nothing
	 * here resets it, so one failure stays recorded.
	 */
	public static boolean falseGeneration;
	public static final String PATH = "plugins/FriendsPremium";

	private String path;
	private String name;
	private FileConfiguration config;
	private File file;

	FileManager(final String path, final String name) {
		this.path = path;
		this.name = name;
	}

	private void load() {
		try {
			// If getFile or the configuration constructor throws, config stays null and the
			// failure flag is raised.
			this.file = getFile(this.path, this.name);
			this.config = getConfig(file);
		} catch (Exception ex) {
			ex.printStackTrace();
			FileManager.falseGeneration = true;
		}
	}

	public FileConfiguration getConfig() {
		return this.config;
	}

	public FileConfiguration getNewCfg() {
		return getConfig(this.path, this.name);
	}

	public File getNewFile() {
		return getFile(this.path, this.name);
	}

	public File getFile() {
		return this.file;
	}

	public static File getFile(String path, String name) {
		// Plain string concatenation, so a non-empty path needs a leading separator; for example,
		// "/sub" gives plugins/FriendsPremium/sub.
		return new File(PATH + path, name);
	}

	public static File getFile(Plugin plugin, String name) {
		return new File(plugin.getDataFolder(), name);
	}

	public static FileConfiguration getConfig(String path, String name) {
		return new UTF8YamlConfiguration(getFile(path, name));
	}

	public static FileConfiguration getConfig(Plugin plugin, String name) {
		return new UTF8YamlConfiguration(getFile(plugin, name));
	}

	public static FileConfiguration getConfig(File file) {
		return new UTF8YamlConfiguration(file);
	}

	public static void save(FileConfiguration ccfg, File file, String path, Object obj) {
		// With a null configuration the file is read anew; the value is set, and the whole
		// configuration is written back, with IO errors only printed.
		FileConfiguration cfg = ccfg != null ? ccfg : getConfig(file);
		cfg.set(path, obj);
		saveFile(cfg, file);
	}

	private static void saveFile(FileConfiguration cfg, File file) {
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void saveRessource(Plugin plugin, String name) {
		File file = getFile(plugin, name);
		// Existing files are never overwritten, so edits made to them survive restarts.
		if (file.exists()) {
			return;
		}
		try (InputStream stream = plugin.getResource(name);
				InputStreamReader reader = new InputStreamReader(stream)) {
			if (stream != null) {
				// Every resource, including the .txt file, is parsed as YAML and written out
				// through YamlConfiguration.
				YamlConfiguration.loadConfiguration(reader).save(file);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String[] grapSQLData() {
		FileConfiguration cfg = MYSQL.getConfig();
		// The array order is host, port, database, username, password; a missing key leaves null
		// at that index.
		String[] data = new String[] { cfg.getString("Data.Host"), cfg.getString("Data.Port"),
				cfg.getString("Data.Database"), cfg.getString("Data.Username"), cfg.getString("Data.Password") };
		return data;
	}

	public static void save(FileManager mgr, String path, Object obj) {
		// Reads a fresh copy of the file so values written by earlier saves are kept, then sets
		// and writes one key.
		save(mgr.getNewCfg(), mgr.getNewFile(), path, obj);
	}

	public static boolean exists(FileManager mgr, String path) {
		try {
			// Any failure while reading the file counts as the key being absent.
			return mgr.getNewCfg().contains(path);
		} catch (Exception ex) {
			return false;
		}
	}

	private static void updateFiles() {
		// Each block checks one marker key and, if it is missing, writes that key and its
		// companions. Every save rereads the file first, so consecutive saves add up instead of
		// overwriting each other.
		if (!exists(CONFIG, "Friends.Sounds.PrivateMessage")) {
			save(CONFIG, "Friends.Sounds.PrivateMessage", "BLOCK_ANVIL_USE");
			save(CONFIG, "Friends.Sounds.FriendRequest", "ENTITY_PLAYER_LEVELUP");
			save(CONFIG, "Friends.Sounds.OpenInventory", "BLOCK_CHEST_OPEN");
		}
		if (!exists(CONFIG, "Friends.OptionsInventory.JumpItem.TPAEnabledStatus")) {
			save(CONFIG, "Friends.OptionsInventory.JumpItem.Lore",
					"&7Currently: %OPTION_JUMPING_STATUS%//&7Request TPA: %OPTIONS_JUMPING_TPA%// //&7If enabled, friends can jump to//&7your current location!// //&7Right-Click to change TPA!");
			save(CONFIG, "Friends.OptionsInventory.JumpItem.TPAEnabledStatus", "&aYes");
			save(CONFIG, "Friends.OptionsInventory.JumpItem.TPADisabledStatus", "&cNo");
			save(CONFIG, "Friends.OptionsInventory.JumpItem.TPADefault", 0);
		}
		if (MYSQL.getNewCfg().get("ExpertConfiguration.DriverClass") == null) {
			save(MYSQL.getNewCfg(), MYSQL.getNewFile(), "ExpertConfiguration.DriverClass", "com.mysql.jdbc.Driver");
		}
		if (MESSAGES.getNewCfg().get("Messages.GUI.NextPage.NoMorePages") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.GUI.NextPage.NoMorePages",
					"%PREFIX% &cThere are no more pages!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.GUI.PreviousPage.FirstPage",
					"%PREFIX% &cYou are already on the first page!");
		}
		if (MESSAGES.getNewCfg().get("Messages.DataNotReady") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.DataNotReady",
					"%PREFIX% &cYour data is not fully loaded yet! Please try again in a few seconds ..");
		}
		if (CONFIG.getNewCfg().get("Friends.OptionsInventory.ReceiveMessagesItem.Default") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.ReceiveMessagesItem.Default", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.ReceiveRequestsItem.Default", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.OfflinemodeItem.Default", 0);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.JumpItem.Default", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.PartyItem.Default", 1);
		}
		if (CONFIG.getNewCfg().get("Friends.OptionsInventory.JumpItem.OnlyFavoritesStatus") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionsInventory.JumpItem.OnlyFavoritesStatus",
					"&6Only Favorites");
		}
		if (MESSAGES.getNewCfg().get("PartyMessages.CreateOfflinemode") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.CreateOfflinemode",
					"%PREFIX% &cYou cannot create a party while being in offlinemode!");
		}
	}

	public static boolean loadFiles(Plugin plugin) {
		// Resources are copied before loading so each constant finds a file on first start.
		plugin.saveDefaultConfig();
		saveRessource(plugin, "messages_spigot.yml");
		saveRessource(plugin, "MySQL.yml");
		saveRessource(plugin, "forbidden_phrases.txt");
		saveRessource(plugin, "party.yml");
		try {
			for (FileManager mgr : values()) {
				mgr.load();
			}
		} catch (Exception ex) {
		}
		// Messages take their prefix from Configs, so Configs must be loaded before Messages.
		if (!falseGeneration) {
			updateFiles();
			Configs.loadConfigs();
			Messages.loadAll(Configs.PREFIX.getText());
			ItemStacks.loadItems();
			InventoryBuilder.loadInventorys();
			PInventoryBuilder.loadInventorys();
			PItemStacks.loadItems();
			PConfigs.loadConfigs();
			return true;
		}
		return false;
	}

}
