/*
 * Manages the proxy plugin's YAML files: it copies bundled defaults into the plugin data folder,
 * parses each file into the matching enum constant, and adds keys that existing files lack. Each
 * constant has two views of its file: getConfig and getFile return the copy cached by load, while
 * getNewCfg and getNewFile go back to disk on every call. All save calls work on fresh reads and
 * write the file straight back, so the cached copies go stale until load runs again. loadFiles is
 * the entry point and fixes the order: copy defaults, load, updateFiles, load again, then hand off
 * to the message and config loaders.
 */
package de.ZenreVo.FriendsBungee.Utilities;

import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public enum FileManager {
	/**
	 * Every constant uses an empty subdirectory, so its file sits directly under PATH, for example
	 * plugins/FriendsPremium/MySQL.yml.
	 */
	CONFIG("", "config_bungee.yml"),
	MESSAGES("", "messages_bungee.yml"),
	MYSQL("", "MySQL.yml"),
	PARTY("", "party_bungee.yml"),
	FORBIDDEN_PHRASES("", "forbidden_phrases.txt");
	
	public static final String PATH = "plugins/FriendsPremium";
	/**
	 * Holds the same five names as the constants in a different order; loadFiles iterates this
	 * array, not values(), when copying bundled resources.
	 */
	private static final String[] FILES = { "config_bungee.yml", "messages_bungee.yml", "MySQL.yml", "forbidden_phrases.txt", "party_bungee.yml" };
	
	/**
	 * config and file stay null until load runs; getConfig and getFile return these cached values
	 * and never reread the disk.
	 */
	private String path; private String name; private Configuration config; private File file;
	
	FileManager(String path, String name) {this.path = path; this.name = name;}
	
	private void load() {
		this.file = getFile(path, name); this.config = getConfig(this.file);
	}
	
	public Configuration getConfig() {return config;}
	/**
	 * Parses the file anew on each call, so it sees writes made since load, but it returns null if
	 * the read fails.
	 */
	public Configuration getNewCfg() {return FileManager.getConfig(this.path, this.name);}
	public File getNewFile() {return getFile(this.path, this.name);}
	public File getFile() {return file;}
	
	/**
	 * PATH and path are joined with no separator, so a non-empty path needs its own leading slash;
	 * with the empty paths used here the parent is just PATH.
	 */
	public static File getFile(String path, String name) {
		return new File(PATH + path, name);
	}
	
	/**
	 * Resolves against the plugin's own data folder, which loadFiles copies into, rather than the
	 * fixed PATH used by the other overload.
	 */
	public static File getFile(Plugin plugin, String name) {
		return new File(plugin.getDataFolder(), name);
	}
	
	/**
	 * An IOException is printed and turned into a null result, so callers must cope with null
	 * instead of an exception.
	 */
	public static Configuration getConfig(String path, String name) {
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(getFile(path, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Configuration getConfig(Plugin plugin, String name) {
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(getFile(plugin, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Configuration getConfig(File file) {
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Passes a freshly read config, so this one key is added to whatever is on disk right now; the
	 * constant's cached config is not updated.
	 */
	public static void save(FileManager mgr, String path, Object obj) {
		save(mgr.getNewCfg(), mgr.getNewFile(), path, obj);
	}
	
	/**
	 * Each call is a full read-modify-write of the whole file; a null config falls back to reading
	 * the file, and a failed write is only printed.
	 */
	public static void save(Configuration config, File file, String path, Object obj) {
		Configuration cfg = config != null ? config : FileManager.getConfig(file);
		cfg.set(path, obj);
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception, including one from a config that failed to load, is reported as the key being
	 * absent.
	 */
	public static boolean exists(FileManager config, String path) {
		try {
			return config.getNewCfg().contains(path);
		} catch(Exception ex) {
			return false;
		}
	}
	
	/**
	 * Each block tests one sentinel key and, only if it is missing, writes a whole group of newer
	 * defaults, so keys a user already has are left alone. The sentinel stands for its whole
	 * group: if a user deletes only a sibling key, that key is not restored. Every save rereads
	 * and rewrites its file, so a group of ten keys means ten full file writes.
	 */
	public static void updateFiles() {
		if(!exists(FileManager.CONFIG, "Friends.RedisBungee")) {
			save(FileManager.CONFIG, "Friends.RedisBungee", false);
		}
		// ChangeOfflinemodeWhenVanished rides on the MessageWhenChaningOptions sentinel and is
		// written only when that key is missing.
		if(!exists(FileManager.CONFIG, "Friends.MessageWhenChaningOptions")) {
			save(FileManager.CONFIG, "Friends.MessageWhenChaningOptions", true);
			save(FileManager.CONFIG, "Friends.ChangeOfflinemodeWhenVanished", false);
		}
		// One config sentinel guards the TPA settings and also the TPA texts in the messages file,
		// so both files are updated together.
		if(!exists(FileManager.CONFIG, "Friends.Commands.Jumping.TPA.Enable")) {
			save(FileManager.CONFIG, "Friends.Commands.Jumping.TPA.Enable", false);
			save(FileManager.CONFIG, "Friends.Commands.Jumping.TPA.TimeoutInSec", 15);
			save(FileManager.CONFIG, "Friends.OptionDefaults.JumpTPA", 0);
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.Request", Arrays.asList(new String[] { "%PREFIX% ------------------------------------------", "%PREFIX% &3%NAME% wants to jump to your location!", "%PREFIX% &a%ACCEPT_BUTTON% &c%DENY_BUTTON%", "%PREFIX% ------------------------------------------" }));
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.AcceptButton", "&a[Allow]");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.AcceptHover", "&aAllows %NAME% to jump to your current location!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.DenyButton", "&c[Deny]");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.DenyHover", "&cDo not allow %NAME% to jump to your location!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.RequestSent", "%PREFIX% &aA jump request was sent to %NAME%!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.NoTPA", "%PREFIX% &cYou do not have any open tpa!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.DenyTPA", "%PREFIX% &7You denied the tpa from %NAME%!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.TPADenied", "%PREFIX% &7%NAME% currently does not want you to jump to his location!");
			save(FileManager.MESSAGES, "Messages.Commands.JumpCommand.TPA.AlreadyRequested", "%PREFIX% &cPlease wait a moment before sending another tpa to %NAME%!");
		}
		if(!exists(FileManager.MESSAGES, "Messages.Commands.OptionsOfflinemodeCommand.InVanish")) {
			save(FileManager.MESSAGES, "Messages.Commands.OptionsOfflinemodeCommand.InVanish", "%PREFIX% &cYou cannot change the offlinemode while being vanished!");
		}
		if(!exists(FileManager.PARTY, "Party.ForceJoin.Enable")) {
			// Clears whatever value sits at Party.ForceJoin so that Enable and DisabledServers can
			// be written beneath it as a nested section.
			save(FileManager.PARTY, "Party.ForceJoin", null);
			
			save(FileManager.PARTY, "Party.ForceJoin.Enable", true);
			save(FileManager.PARTY, "Party.ForceJoin.DisabledServers", Arrays.asList(new String[] { "lobby", "lobby-2" }));
		}
		// Tests with get == null rather than exists; both treat an absent key as missing, and here
		// the save passes the fresh config and file explicitly.
		if(MYSQL.getNewCfg().get("ExpertConfiguration.DriverClass") == null) {
			save(MYSQL.getNewCfg(), MYSQL.getNewFile(), "ExpertConfiguration.DriverClass", "com.mysql.jdbc.Driver");
		}
		
		if(CONFIG.getNewCfg().get("Friends.FriendMSG.RAliases") == null) {
			save(CONFIG, "Friends.FriendMSG.RAliases", Arrays.asList(new String[] { "r", "fr", "freply" }));
		}
		
		if(MESSAGES.getNewCfg().get("PartyMessages.Commands.DemoteCommand.Alone") == null) {
			save(MESSAGES, "PartyMessages.Commands.DemoteCommand.Alone", "%PREFIX% &cYou cannot demote yourself while beeing alone in a party!");
		}
		
		// A messages key acts as the sentinel, yet the group also writes NotifyAboutServerChange
		// into the main config.
		if(MESSAGES.getNewCfg().get("PartyMessages.Commands.KickCommand.KickSelf") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.KickCommand.KickSelf", "%PREFIX% &cYou cannot kick yourself out of the party!");
			
			
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.NotifyAboutServerChange", false);
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.NotifyAboutServerChange", "%PREFIX% &3%NAME% &ais now playing on &3%SERVER%&a!");
		}
		
		
		if(MESSAGES.getNewCfg().get("PartyMessages.Commands.JoinCommand.Join") == null) {
			// The block above has already made Party.ForceJoin a section, which a plain false would replace.
			if(PARTY.getNewCfg().get("Party.ForceJoin") == null)
				save(PARTY.getNewCfg(), PARTY.getNewFile(), "Party.ForceJoin", false);
			
			// The join-request texts are stored as lists, one element per chat line, like the
			// other multi-line messages here.
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.JoinRequest.NotificationMessage", Arrays.asList(new String[] { "%PREFIX% ------------------------------------------", "%PREFIX%", "%PREFIX% &aYour &9Party &ajoins server &9%SERVER%!", "%PREFIX% &7---> &a%JOIN_BUTTON%", "%PREFIX%", "%PREFIX% ------------------------------------------" }));
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.JoinRequest.JoinButton", "[Follow your Party]");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.JoinRequest.ButtonHover", "&aClick to join %SERVER%");
		
			
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.JoinCommand.NoParty", "%PREFIX% &cYou are currently in no party!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.JoinCommand.SameServer", "%PREFIX% &cYou are already on the same server as your party!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.JoinCommand.Join", "%PREFIX% &aYou are entering server %SERVER%!");
			
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.OptionsCooldown", "%PREFIX% &cYou can only change this option once every second!");
		}
		if(MESSAGES.getNewCfg().get("Messages.Commands.MSGCommand.SendSelf") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.MSGCommand.SendSelf", "%PREFIX% &cYou cannot send yourself a private message!");
		}
		if(MESSAGES.getNewCfg().get("Messages.DataNotReady") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.DataNotReady", "%PREFIX% &cYour data is not fully loaded yet! Please try again in a few seconds ..");
		}
		if(CONFIG.getNewCfg().get("Friends.FriendMSG.MSGAliases") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.FriendMSG.MSGAliases", Arrays.asList(new String[] { "fmsg", "fm" }));
		
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.InviteCommand.LimitReached", "%PREFIX% &cYour party has already reached the maximum amount of players!");
		}
		if(MESSAGES.getNewCfg().get("Messages.Commands.SpyChat.Leave") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.SpyChat.Leave", "%PREFIX% &7You left the spychat!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.SpyChat.Enter", "%PREFIX% &aYou entered the spychat and will now receive all messages sent in the Friendchat or through private messages from now on!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.SpyChat.Format.Friendchat", "&9[Spy] &6FC | &3%NAME% >> &7%MESSAGE%");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.SpyChat.Format.PrivateMessage", "&9[Spy] &3%SENDER% ->  %RECEIVER% >> &7%MESSAGE%");
		}
		// Option defaults are stored as small integers, 1 or 0 here, rather than booleans.
		if(CONFIG.getNewCfg().get("Friends.OptionDefaults.ReceiveMessages") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionDefaults.ReceiveMessages", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionDefaults.ReceiveRequests", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionDefaults.Offlinemode", 0);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionDefaults.Jumping", 1);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OptionDefaults.PartyInvites", 1);
		}
		if(CONFIG.getNewCfg().get("Friends.NotifyAboutRequestsOnJoin") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.NotifyAboutRequestsOnJoin", true);
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.NotifyAboutRequestsOnJoin", "%PREFIX% &aYou have (&3%REQUESTS_COUNT%&a) open Friend-requests!");
		}
		// The sentinel OnlyFavorites is written after the four limit messages, so if the run stops
		// partway the next start repeats the whole group.
		if(MESSAGES.getNewCfg().get("Messages.Commands.OptionsJumpingCommand.OnlyFavorites") == null) {
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.AcceptAllLimit", "%PREFIX% &cYou cannot accept all requests because it exceeds the limit of Friends you can have!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.AcceptCommand.ToAcceptLimitReached", "%PREFIX% &c%NAME% has already reached the maximum amount of Friends!");
			
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.AddCommand.LimitReached", "%PREFIX% &cYou have already reached the maximum amount of Friends!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.AddCommand.ToAddLimitReached", "%PREFIX% &c%NAME% has already reached the maximum amount of Friends!");
			
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.OptionsJumpingCommand.OnlyFavorites", "%PREFIX% &6Only your favorite friends can jump to your location!");
			
			// Setting null removes both friend-limit keys from the config instead of storing a
			// value.
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.FriendLimit", null);
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.FriendLimitExtended", null);
		}
		if(CONFIG.getNewCfg().get("Friends.OpenGUIWithCommand") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.OpenGUIWithCommand", true);
		}
		// The InfoCommand sentinel also guards Friends.DateFormat in the config and the two party
		// offlinemode messages.
		if(MESSAGES.getNewCfg().get("Messages.Commands.InfoCommand.Info") == null) {
			save(CONFIG.getNewCfg(), CONFIG.getNewFile(), "Friends.DateFormat", "MM/dd/yyyy");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.InfoCommand.NoFriends", "%PREFIX% &c%NAME% is not your friend!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "Messages.Commands.InfoCommand.Info", Arrays.asList(new String[] {
				"%PREFIX% &6---------------[ &eFriendship &6]---------------",
				"%PREFIX% &7Name: &3%NAME% &7(%ONLINE_STATUS%&7)",
				"%PREFIX% ",
				"%PREFIX% &7Server: &3%SERVER%",
				"%PREFIX% &7Friends since: &3%FRIENDS_SINCE%",
				"%PREFIX% &7Last Online: &3%LAST_ONLINE%",
				"%PREFIX% &7Favorite: &3%FAVORITE%",
				"%PREFIX% &6---------------[ &eFriendship &6]---------------",
			}));
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.InviteCommand.Offlinemode", "%PREFIX% &cYou cannot open a party while beeing in offlinemode!");
			save(MESSAGES.getNewCfg(), MESSAGES.getNewFile(), "PartyMessages.Commands.AcceptCommand.Offlinemode", "%PREFIX% &cYou cannot enter a party while beeing in offlinemode!");
		}
	}
	/**
	 * Copies the bundled resource only when the target file does not yet exist, so user edits are
	 * never overwritten.
	 */
	public static void saveRessource(Plugin plugin, InputStream ressourceStream, String name) throws IOException {
		File file = new File(plugin.getDataFolder(), name);
		if(!file.exists()) {
				// Any copy failure is discarded by the empty catch, so the file simply stays
				// absent and the later load fails for it.
				try {
					Files.copy(ressourceStream, file.toPath());
				} catch(Exception ex) {}
		}
		// The stream is closed here whether or not it was copied, and a null stream is skipped.
		if(ressourceStream != null)
			ressourceStream.close();
	}
	
	/**
	 * Reads from the cached MySQL config, so it only gives values after loadFiles has run load.
	 */
	public static String[] grapSQLData() {
		Configuration cfg = MYSQL.getConfig();
		// Order is host, port, database, username, password; the port is returned as a string,
		// like the other four.
		String[] data = { cfg.getString("Data.Host"), cfg.getString("Data.Port"), cfg.getString("Data.Database"), cfg.getString("Data.Username"), cfg.getString("Data.Password") };
		return data;
	}
	
	/**
	 * Must run before any getConfig, getFile or grapSQLData call, because only load fills the
	 * cached fields they return.
	 */
	public static void loadFiles(Plugin plugin) {
		if(!plugin.getDataFolder().exists())
			plugin.getDataFolder().mkdir();
		
		try {
			// One exception from saveRessource stops the remaining copies, since the catch wraps
			// the whole loop.
			for(String fileName : FILES)
				saveRessource(plugin, plugin.getResourceAsStream(fileName), fileName);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// This first load caches each file before updateFiles; updateFiles itself works only on
		// fresh reads from disk.
		for(FileManager mgr : FileManager.values())
			mgr.load();
		updateFiles();
		// Reload so the cached configs include the defaults written by updateFiles
		for(FileManager mgr : FileManager.values())
			mgr.load();
		// The friends configs and messages load first, and the messages receive the prefix text
		// read after loadConfigs has run.
		ConfigsBungee.loadConfigs();
		Messages.loadAll(ConfigsBungee.PREFIX.getText());
		
		// The party configs and messages follow the same two-step pattern, loading configs first
		// and then passing in their own prefix.
		PConfigsBungee.loadConfigs();
		PMessages.loadAll(PConfigsBungee.PREFIX.getText());
	}
}
