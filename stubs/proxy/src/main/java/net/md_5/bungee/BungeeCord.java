// Stand-in for the BungeeCord proxy, written from its callers in the project and the network program:
// holds the players, servers, channels, the real PluginManager and the stand-in scheduler.
package net.md_5.bungee;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	public final Map<UUID, ProxiedPlayer> players = new ConcurrentHashMap<>();
	public final Map<String, ServerInfo> servers = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Set<String> channels = ConcurrentHashMap.newKeySet();
	private final File pluginsFolder;
	private final Logger logger;
	private final CommandSender console;
	private final TaskScheduler scheduler;
	private final PluginManager pluginManager;
	/** Asked for by PluginManager.dispatchCommand and ServerConnectRequest.builder only. */
	private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] { ProxyConfig.class }, (proxy, m, args) -> {
		// Only these two calls get answers, both fixed; any other ProxyConfig method throws, where
		// BungeeCord reads its settings from config.yml.
		if (m.getName().equals("isLogCommands")) return false;
		if (m.getName().equals("getServerConnectTimeout")) return 5000;
		throw new UnsupportedOperationException(m.getName());
	});

	public BungeeCord(File pluginsFolder, Logger logger, CommandSender console, TaskScheduler scheduler) {
		this.pluginsFolder = pluginsFolder;
		this.logger = logger;
		this.console = console;
		this.scheduler = scheduler;
		ProxyServer.setInstance(this);
		this.pluginManager = new PluginManager(this);
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	@Override
	public String getName() {
		return "BungeeCord";
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Only two keys are known, filled in with String.format; any other key comes back as
		// itself, where BungeeCord reads a message bundle with MessageFormat and marks a missing
		// key.
		String text = switch (name) {
		case "no_permission" -> "\u00a7cYou do not have permission to execute this command!";
		case "already_connected" -> "\u00a7cYou are already connected to this server!";
		default -> name;
		};
		return String.format(text, args);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		for (ProxiedPlayer p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		return uuid == null ? null : players.get(uuid);
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public void registerChannel(String channel) {
		channels.add(channel);
	}

	@Override
	public void unregisterChannel(String channel) {
		channels.remove(channel);
	}

	@Override
	public Collection<String> getChannels() {
		return Collections.unmodifiableCollection(channels);
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public int getOnlineCount() {
		return players.size();
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty, whereas BungeeCord returns the commands disabled in its configuration.
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		return config;
	}

	/**
	 * This method and all below it throw, where BungeeCord carries out the call.
	 */
	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop(String reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGameVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getProtocolVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(String message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent... message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String partialName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Title createTitle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}
}
