// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import de.myzelyam.api.vanish.VanishAPI;

/**
 * The server. Loads the plugin jars of a folder, holds players, and prints what they receive
 * through out (colour codes stripped). The host methods run their work on the main thread and
 * wait for it, for what it queued there, and for the async tasks started meanwhile (at most
 * QUIET_MILLIS).
 */
public class CraftServer implements Server {

	/** Receives what a player sends to the proxy. */
	public interface Outgoing {
		void send(UUID player, String channel, byte[] data);
	}

	private static final long QUIET_MILLIS = 10000;

	private final String name;
	private final File pluginsFolder;
	private final Consumer<String> out;
	private final Logger logger;
	private final ThreadPoolExecutor main;
	private volatile Thread mainThread;
	private final AtomicInteger pending = new AtomicInteger();
	private final CraftPluginManager pluginManager;
	private final CraftScheduler scheduler;
	private final CraftMessenger messenger;
	private final CraftConsoleSender console;
	private final Map<UUID, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
	private final List<JavaPlugin> loaded = new ArrayList<>();
	private volatile Outgoing outgoing;

	public CraftServer(String name, File pluginsFolder, Consumer<String> out) {
		this.name = name;
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		this.logger = Logger.getLogger(name);
		this.main = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
			Thread t = new Thread(r, name + " main");
			t.setDaemon(true);
			mainThread = t;
			return t;
		});
		main.prestartCoreThread();
		this.pluginManager = new CraftPluginManager(this);
		this.scheduler = new CraftScheduler(this);
		this.messenger = new CraftMessenger(this);
		this.console = new CraftConsoleSender(this);
		Bukkit.setServer(this);
	}

	// ---- host API (called by the network console) ----

	/**
	 * Adds the built-in PlaceholderAPI and PremiumVanish, loads every jar of the folder that has a
	 * plugin.yml (own class loader, commands from plugin.yml), then enables them in file order.
	 */
	public void loadPlugins() {
		call(() -> {
			for (String builtin : new String[] { "PlaceholderAPI", "PremiumVanish" }) {
				JavaPlugin plugin = new JavaPlugin() {
				};
				plugin.init(this, new PluginDescriptionFile(builtin, "1.0", "builtin"), new File(pluginsFolder, builtin), null);
				pluginManager.addPlugin(plugin);
				plugin.setEnabled(true);
			}
			File[] jars = pluginsFolder.listFiles((dir, n) -> n.endsWith(".jar"));
			Arrays.sort(jars == null ? new File[0] : jars);
			List<JavaPlugin> fresh = new ArrayList<>();
			for (File jar : jars == null ? new File[0] : jars) {
				try {
					JavaPlugin plugin = load(jar);
					if (plugin != null) {
						fresh.add(plugin);
					}
				} catch (Throwable ex) {
					logger.log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + pluginsFolder + "'", ex);
				}
			}
			for (JavaPlugin plugin : fresh) {
				pluginManager.enablePlugin(plugin);
			}
			return null;
		});
	}

	private JavaPlugin load(File jar) throws Exception {
		PluginDescriptionFile description;
		try (JarFile file = new JarFile(jar)) {
			if (file.getEntry("plugin.yml") == null) {
				return null;
			}
			description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
		}
		PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
		JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
		logger.info("Loading " + description.getFullName());
		pluginManager.addPlugin(plugin);
		loaded.add(plugin);
		for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(e.getKey(), plugin);
			Map<String, Object> props = e.getValue();
			List<String> aliases = new ArrayList<>();
			if (props.get("aliases") instanceof List) {
				((List<?>) props.get("aliases")).forEach(a -> aliases.add(a.toString()));
			} else if (props.get("aliases") != null) {
				aliases.add(props.get("aliases").toString());
			}
			command.setAliases(aliases);
			if (props.get("usage") != null) {
				command.setUsage(props.get("usage").toString());
			}
			if (props.get("permission") != null) {
				command.setPermission(props.get("permission").toString());
			}
			if (props.get("permission-message") != null) {
				command.setPermissionMessage(props.get("permission-message").toString());
			}
			String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
			for (String label : concat(e.getKey(), aliases)) {
				commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
				commands.putIfAbsent(prefix + label.toLowerCase(Locale.ROOT), command);
			}
		}
		return plugin;
	}

	private static List<String> concat(String first, List<String> rest) {
		List<String> all = new ArrayList<>();
		all.add(first);
		all.addAll(rest);
		return all;
	}

	/** Disables the loaded plugins, last loaded first. */
	public void disablePlugins() {
		call(() -> {
			for (int i = loaded.size() - 1; i >= 0; i--) {
				pluginManager.disablePlugin(loaded.get(i));
			}
			return null;
		});
	}

	/** The player appears on this server; PlayerJoinEvent. */
	public void join(UUID uuid, String name) {
		call(() -> {
			CraftPlayer player = new CraftPlayer(this, uuid, name);
			players.put(uuid, player);
			knownNames.put(uuid, name);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return null;
		});
	}

	/** The open menu closes (InventoryCloseEvent, nothing printed), PlayerQuitEvent, the player is gone. */
	public void quit(UUID uuid) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			if (player != null) {
				player.closeMenu(false);
				pluginManager.callEvent(new PlayerQuitEvent(player));
				players.remove(uuid);
			}
			return null;
		});
	}

	/** A command line without '/' typed by the player; false if no plugin command has that label. */
	public boolean command(UUID uuid, String line) {
		Boolean known = call(() -> {
			CraftPlayer player = players.get(uuid);
			return player != null && execute(player, line);
		});
		return known != null && known;
	}

	/** Chat: every player on this server receives "<name> text". */
	public void chat(UUID uuid, String text) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			if (player != null) {
				broadcastChat(player, text);
			}
			return null;
		});
	}

	/** InventoryClickEvent on the player's open menu (nothing if none is open). */
	public void click(UUID uuid, int slot, boolean right) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			CraftInventoryView view = player == null ? null : player.getOpenMenu();
			if (view != null) {
				InventoryAction action = view.getItem(slot) == null ? InventoryAction.NOTHING : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
				pluginManager.callEvent(new InventoryClickEvent(view, slot, right ? ClickType.RIGHT : ClickType.LEFT, action));
			}
			return null;
		});
	}

	/**
	 * The player renames the left item of the open anvil menu to text and takes the result: slot 2
	 * gets that item and is clicked.
	 */
	public void anvil(UUID uuid, String text) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			CraftInventoryView view = player == null ? null : player.getOpenMenu();
			if (view != null && view.getType() == InventoryType.ANVIL) {
				ItemStack left = view.getTopInventory().getItem(0);
				ItemStack result = left == null ? new ItemStack(Material.PAPER) : left.clone();
				ItemMeta meta = result.getItemMeta();
				meta.setDisplayName(text);
				result.setItemMeta(meta);
				view.getTopInventory().setItem(2, result);
				pluginManager.callEvent(new InventoryClickEvent(view, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL));
			}
			return null;
		});
	}

	public void perm(UUID uuid, String node) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			if (player != null) {
				player.addPermission(node);
			}
			return null;
		});
	}

	/** Sets the vanish state through VanishAPI, which fires PlayerVanishStateChangeEvent on a change. */
	public void vanish(UUID uuid, boolean on) {
		call(() -> {
			CraftPlayer player = players.get(uuid);
			if (player != null && on) {
				VanishAPI.hidePlayer(player);
			} else if (player != null) {
				VanishAPI.showPlayer(player);
			}
			return null;
		});
	}

	/** The value of %identifier% for the player (unchanged "%identifier%" if nothing answers). */
	public String papi(UUID uuid, String identifier) {
		String id = identifier.startsWith("%") && identifier.endsWith("%") && identifier.length() > 1 ? identifier.substring(1, identifier.length() - 1) : identifier;
		return call(() -> PlaceholderAPI.setPlaceholders(players.get(uuid), "%" + id + "%"));
	}

	/**
	 * A message from the proxy for the incoming listeners of the channel, with that player (dropped
	 * if the player is not on this server). Called on the main thread, it is queued.
	 */
	public void receivePluginMessage(UUID player, String channel, byte[] data) {
		Runnable delivery = () -> {
			CraftPlayer target = players.get(player);
			if (target != null) {
				messenger.dispatchIncomingMessage(target, channel, data);
			}
		};
		if (isPrimaryThread()) {
			runOnMain(delivery);
		} else {
			call(() -> {
				delivery.run();
				return null;
			});
		}
	}

	public void setOutgoing(Outgoing sink) {
		this.outgoing = sink;
	}

	// ---- internals ----

	/** Prints one output line per line of text, colour codes stripped. */
	void print(String prefix, String text) {
		for (String line : String.valueOf(text).split("\n", -1)) {
			out.accept(ChatColor.stripColor(prefix + line));
		}
	}

	Logger getLogger() {
		return logger;
	}

	/** Queues work on the main thread without waiting. */
	void runOnMain(Runnable work) {
		pending.incrementAndGet();
		main.execute(() -> {
			try {
				work.run();
			} catch (Throwable ex) {
				logger.log(Level.SEVERE, "Exception on the main thread", ex);
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	/** Runs work on the main thread (directly if already there) and waits, see the class comment. */
	private <T> T call(Callable<T> work) {
		if (isPrimaryThread()) {
			return runCaught(work);
		}
		try {
			T result = main.submit(() -> runCaught(work)).get();
			long deadline = System.currentTimeMillis() + QUIET_MILLIS;
			while (pending.get() > 0 || (!scheduler.isAsyncThread() && scheduler.getActiveAsync() > 0)) {
				if (System.currentTimeMillis() > deadline) {
					break;
				}
				Thread.sleep(2);
			}
			return result;
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException ex) {
			logger.log(Level.SEVERE, "Exception on the main thread", ex.getCause());
			return null;
		}
	}

	private <T> T runCaught(Callable<T> work) {
		try {
			return work.call();
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, "Exception on the main thread", ex);
			return null;
		}
	}

	/** Runs a plugin command; false if the label is unknown. */
	private boolean execute(CommandSender sender, String line) {
		String[] parts = line.split(" ");
		if (parts.length == 0) {
			return false;
		}
		String label = parts[0].toLowerCase(Locale.ROOT);
		PluginCommand command = commands.get(label);
		if (command == null) {
			return false;
		}
		try {
			command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), ex);
			sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
		}
		return true;
	}

	void broadcastChat(Player from, String text) {
		for (Player player : getOnlinePlayers()) {
			player.sendMessage("<" + from.getName() + "> " + text);
		}
	}

	void sendPluginMessage(CraftPlayer player, Plugin source, String channel, byte[] message) {
		if (!source.isEnabled()) {
			throw new IllegalArgumentException("Plugin must be enabled to send messages");
		}
		if (!messenger.isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel '" + channel + "'");
		}
		Outgoing sink = outgoing;
		if (sink != null) {
			sink.send(player.getUniqueId(), CraftMessenger.validate(channel), message);
		}
	}

	// ---- org.bukkit.Server ----

	@Override
	public String getName() {
		return name;
	}

	@Override
	public CraftPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CraftScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public CraftMessenger getMessenger() {
		return messenger;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		synchronized (players) {
			return Collections.unmodifiableList(new ArrayList<>(players.values()));
		}
	}

	@Override
	public Player getPlayer(UUID uuid) {
		return players.get(uuid);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		Player online = getPlayer(uuid);
		return online != null ? online : new CraftOfflinePlayer(uuid, knownNames.get(uuid));
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size < 9 || size > 54 || size % 9 != 0) {
			throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
		}
		return new CraftInventory(owner, InventoryType.CHEST, size, title == null ? "Chest" : title);
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
		return new CraftInventory(owner, type, type.getDefaultSize(), title == null ? "" : title);
	}

	/** Like the server: an unknown command tells the sender so. */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (execute(sender, commandLine)) {
			return true;
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	@Override
	public boolean isPrimaryThread() {
		return Thread.currentThread() == mainThread;
	}

}
