// The stand-in network, written for the project's jobs: one JVM with a stand-in BungeeCord proxy
// (the real PluginManager) and the Bukkit stand-in server "lobby" plus a plain server "game", both
// loading the plug-in jar from ./plugins; plugin messages pass between them; a console on stdin.
package network;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public final class Network {

	static BungeeCord proxy;
	static CraftServer lobby;
	static NetServer lobbyInfo;
	static NetServer gameInfo;
	/** Plugin messages travel one at a time, in order, on this thread. */
	private static final ExecutorService wire = Executors.newSingleThreadExecutor(NetScheduler.DAEMON);
	private static final AtomicInteger inFlight = new AtomicInteger();
	private static NetScheduler scheduler;
	/** Permission nodes by player, kept across quit and join (lower case). */
	private static final Map<UUID, Set<String>> perms = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		String jar = null;
		String db = "test";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--db")) db = args[++i];
			else jar = args[i];
		}
		if (jar == null) {
			System.err.println("usage: java -jar network.jar <plugin.jar> [--db name]");
			System.exit(2);
		}
		File plugins = new File("plugins");
		File data = new File(plugins, "FriendsPremium");
		data.mkdirs();
		Files.copy(Path.of(jar), plugins.toPath().resolve(Path.of(jar).getFileName()), StandardCopyOption.REPLACE_EXISTING);
		Path lib = Path.of(Network.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("lib");
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(lib, "*.jar")) {
			for (Path p : jars) Files.copy(p, plugins.toPath().resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		writeIfAbsent(new File(data, "MySQL.yml"), "Data:\n  Host: 127.0.0.1\n  Port: 3306\n  Database: " + db + "\n  Username: root\n  Password: ''\n"
				+ "ExpertConfiguration:\n  DriverClass: com.mysql.jdbc.Driver\n  MaximumPoolSize: 10\n  IdleTimeout: 600000\n  MaxLifeTime: 1800000\n");
		writeIfAbsent(new File(data, "redis_connection_conf.yml"), "Data:\n  Host: 127.0.0.1\n  Port: 6379\n  Password: ''\n");

		// every java.util.logging logger (proxy, plugins, the lobby server) prints one line to stdout
		Logger root = Logger.getLogger("");
		for (Handler h : root.getHandlers()) root.removeHandler(h);
		root.addHandler(new Handler() {
			private final Formatter f = new SimpleFormatter();

			@Override
			public void publish(LogRecord r) {
				print("[" + r.getLevel() + "] " + f.formatMessage(r));
				if (r.getThrown() != null) {
					StringWriter w = new StringWriter();
					r.getThrown().printStackTrace(new PrintWriter(w));
					print(w.toString().stripTrailing());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Logger logger = Logger.getLogger("Proxy");
		scheduler = new NetScheduler(logger);
		proxy = new BungeeCord(plugins, logger, new Console(), scheduler);
		lobbyInfo = new NetServer("lobby");
		gameInfo = new NetServer("game");
		proxy.servers.put("lobby", lobbyInfo);
		proxy.servers.put("game", gameInfo);
		PluginManager pm = proxy.getPluginManager();
		pm.detectPlugins(plugins);
		pm.loadPlugins();
		pm.enablePlugins();
		lobby = new CraftServer("lobby", plugins, Network::print);
		lobby.setOutgoing(Network::fromServer);
		lobby.loadPlugins();
		settle(0);
		print("> ready");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.strip();
			if (line.isEmpty()) continue;
			if (line.equals("stop")) break;
			int since = scheduler.lastId();
			try {
				handle(line);
			} catch (Throwable t) {
				StringWriter w = new StringWriter();
				t.printStackTrace(new PrintWriter(w));
				print(w.toString().stripTrailing());
			}
			settle(since);
			print("> ok " + line);
		}
		// as a proxy that shuts down, it disconnects every player before the plugins are disabled
		int since = scheduler.lastId();
		for (ProxiedPlayer p : proxy.getPlayers()) quit((NetPlayer) p);
		settle(since);
		for (Plugin plugin : pm.getPlugins()) {
			try {
				// BungeeCord also shuts down each plugin's executor service at this point; here
				// only the plugin's scheduler tasks are cancelled.
				plugin.onDisable();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
			}
			proxy.getScheduler().cancel(plugin);
		}
		lobby.disablePlugins();
		print("> ok stop");
		System.exit(0);
	}

	private static void handle(String line) throws Exception {
		String[] a = line.split(" +", 3);
		String rest = a.length > 2 ? a[2] : null;
		switch (a.length < 2 ? "" : a[0]) {
		case "join" -> join(a[1], rest == null ? "lobby" : rest);
		case "quit" -> quit(player(a[1]));
		case "switch" -> player(a[1]).switchTo(server(rest), ServerConnectEvent.Reason.COMMAND);
		case "click" -> {
			String[] s = rest.split(" ");
			lobby.click(uuid(a[1]), Integer.parseInt(s[0]), s.length > 1 && s[1].equals("right"));
		}
		case "anvil" -> lobby.anvil(uuid(a[1]), rest);
		case "papi" -> print("[papi] " + a[1] + " " + rest + " = " + lobby.papi(uuid(a[1]), rest));
		case "perm" -> {
			perms(uuid(a[1])).add(rest.toLowerCase(Locale.ROOT));
			NetPlayer p = (NetPlayer) proxy.getPlayer(a[1]);
			if (p != null && p.server.info == lobbyInfo) lobby.perm(p.getUniqueId(), rest);
		}
		case "vanish" -> {
			NetPlayer p = player(a[1]);
			boolean on = rest.equals("on");
			Plugin pv = proxy.getPluginManager().getPlugin("PremiumVanish");
			java.lang.reflect.Method set = pv.getClass().getMethod("setInvisible", UUID.class, boolean.class);
			// the proxy part follows the server: it shows a player as soon as he reappears, and hides
			// him once the server has hidden him and its messages are through
			if (!on) set.invoke(pv, p.getUniqueId(), false);
			int since = scheduler.lastId();
			if (p.server.info == lobbyInfo) lobby.vanish(p.getUniqueId(), on);
			settle(since);
			if (on) set.invoke(pv, p.getUniqueId(), true);
		}
		default -> {
			String[] typed = line.split(" ", 2);
			if (typed.length < 2) throw new IllegalArgumentException("unknown line: " + line);
			type(player(typed[0]), typed[1]);
		}
		}
	}

	private static void join(String name, String target) throws Exception {
		if (proxy.getPlayer(name) != null) throw new IllegalArgumentException(name + " is already online");
		NetPlayer p = new NetPlayer(name, uuid(name));
		proxy.players.put(p.getUniqueId(), p);
		CompletableFuture<PostLoginEvent> done = new CompletableFuture<>();
		int since = scheduler.lastId();
		// Only PostLoginEvent is fired; BungeeCord fires PreLoginEvent and LoginEvent first, which
		// listeners here never get.
		proxy.getPluginManager().callEvent(new PostLoginEvent(p, server(target), (e, error) -> done.complete(e)));
		// a real connection to the server takes a while: the login's async work ends first
		settle(since);
		if (!p.switchTo(done.get().getTarget(), ServerConnectEvent.Reason.JOIN_PROXY) && p.server == null) {
			print("[" + name + "] disconnected: could not connect to a server");
			quit(p);
		}
	}

	private static void quit(NetPlayer p) {
		proxy.getPluginManager().callEvent(new PlayerDisconnectEvent(p));
		proxy.players.remove(p.getUniqueId());
		p.connected = false;
		// No ServerDisconnectEvent is fired, here or for the old server on a switch, while
		// BungeeCord fires one when a server connection closes.
		if (p.server != null) serverQuit(p, p.server.info);
	}

	/** A line typed by the player: ChatEvent, then a proxy command, a server command or chat. */
	private static void type(NetPlayer p, String text) {
		ChatEvent e = proxy.getPluginManager().callEvent(new ChatEvent(p, p.getServer(), text));
		if (e.isCancelled()) return;
		String msg = e.getMessage();
		if (msg.startsWith("/") && proxy.getPluginManager().dispatchCommand(p, msg.substring(1))) return;
		if (msg.startsWith("/")) {
			// BungeeCord passes a command it did not handle on to the server; here only the lobby
			// can take one, and everything else gets this reply.
			if (p.server.info != lobbyInfo || !lobby.command(p.getUniqueId(), msg.substring(1))) p.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (p.server.info == lobbyInfo) {
			lobby.chat(p.getUniqueId(), msg);
		} else {
			for (ProxiedPlayer q : p.server.info.getPlayers()) q.sendMessage("<" + p.getName() + "> " + msg);
		}
	}

	static void serverJoin(NetPlayer p, ServerInfo to) {
		if (to == lobbyInfo) {
			lobby.join(p.getUniqueId(), p.getName());
			for (String node : p.perms) lobby.perm(p.getUniqueId(), node);
		}
		NetServer s = (NetServer) to;
		synchronized (s.queue) {
			for (Object[] m : s.queue) toServer(s, p, (String) m[0], (byte[]) m[1], false);
			s.queue.clear();
		}
	}

	static void serverQuit(NetPlayer p, ServerInfo from) {
		if (from == lobbyInfo) lobby.quit(p.getUniqueId());
	}

	/** Proxy -> server, through the given player or else any player on that server (or queued). */
	static void toServer(NetServer s, NetPlayer via, String channel, byte[] data, boolean queue) {
		onWire(() -> {
			NetPlayer p = via;
			if (p == null) {
				Collection<ProxiedPlayer> on = s.getPlayers();
				if (on.isEmpty()) {
					if (queue) synchronized (s.queue) {
						s.queue.add(new Object[] { channel, data });
					}
					return;
				}
				p = (NetPlayer) on.iterator().next();
			} else if (!p.isConnected() || p.server.info != s) {
				return;
			}
			print("[plugin-message] proxy -> " + s.getName() + " (" + p.getName() + ") " + channel + ": " + fields(data));
			// Only the lobby receives the message; for the game server it is printed and dropped.
			if (s == lobbyInfo) lobby.receivePluginMessage(p.getUniqueId(), channel, data);
		});
	}

	/** Server -> proxy: a PluginMessageEvent from the player's server connection. */
	private static void fromServer(UUID uuid, String channel, byte[] data) {
		onWire(() -> {
			NetPlayer p = (NetPlayer) proxy.getPlayer(uuid);
			print("[plugin-message] lobby -> proxy (" + (p == null ? uuid : p.getName()) + ") " + channel + ": " + fields(data));
			if (p == null || p.server.info != lobbyInfo) return;
			// An uncancelled PluginMessageEvent is not passed on to any client here, as BungeeCord
			// would do with the message.
			proxy.getPluginManager().callEvent(new PluginMessageEvent(p.getServer(), p, channel, data));
		});
	}

	/**
	 * Unlike the proxy, where each connection has its own channel, every plugin message in both
	 * directions shares this one thread, so their order holds across players and servers.
	 */
	private static void onWire(Runnable r) {
		inFlight.incrementAndGet();
		wire.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				StringWriter w = new StringWriter();
				t.printStackTrace(new PrintWriter(w));
				print(w.toString().stripTrailing());
			} finally {
				inFlight.decrementAndGet();
			}
		});
	}

	/** Waits (at most 10 s) until no plugin message is on its way and the proxy's runAsync tasks made after the given id have ended. */
	private static void settle(int since) throws InterruptedException {
		for (int i = 0; i < 1000 && (inFlight.get() > 0 || scheduler.busySince(since)); i++) Thread.sleep(10);
	}

	static Set<String> perms(UUID uuid) {
		return perms.computeIfAbsent(uuid, u -> ConcurrentHashMap.newKeySet());
	}

	private static String fields(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		List<String> f = new ArrayList<>();
		try {
			while (in.available() > 0) f.add(in.readUTF());
		} catch (IOException e) {
			f.add("<unreadable rest>");
		}
		return String.join(" | ", f);
	}

	/** Plain text with ` {click: action value}` / ` {hover: text}` after each clickable or hover part. */
	static String text(BaseComponent... components) {
		StringBuilder sb = new StringBuilder();
		for (BaseComponent c : components) append(sb, c);
		return sb.toString();
	}

	private static void append(StringBuilder sb, BaseComponent c) {
		if (c instanceof TextComponent t) {
			sb.append(t.getText());
		} else {
			BaseComponent own = c.duplicate();
			own.setExtra(new ArrayList<>());
			sb.append(own.toPlainText());
		}
		if (c.getExtra() != null) {
			for (BaseComponent e : c.getExtra()) append(sb, e);
		}
		ClickEvent click = c.getClickEvent();
		if (click != null) sb.append(" {click: ").append(click.getAction()).append(' ').append(click.getValue()).append('}');
		HoverEvent hover = c.getHoverEvent();
		if (hover != null) {
			StringBuilder h = new StringBuilder();
			for (Content content : hover.getContents()) {
				if (!(content instanceof Text t)) continue;
				Object v = t.getValue();
				h.append(v instanceof BaseComponent[] parts ? text(parts) : v instanceof BaseComponent part ? text(part) : String.valueOf(v));
			}
			sb.append(" {hover: ").append(h.toString().replace("\n", "\\n")).append('}');
		}
	}

	static void tell(String name, String text) {
		for (String l : text.split("\n", -1)) print("[" + name + "] " + l);
	}

	static void print(String line) {
		System.out.println(ChatColor.stripColor(line));
	}

	private static NetPlayer player(String name) {
		NetPlayer p = (NetPlayer) proxy.getPlayer(name);
		if (p == null) throw new IllegalArgumentException(name + " is not online");
		return p;
	}

	private static ServerInfo server(String name) {
		ServerInfo s = proxy.getServerInfo(name);
		if (s == null) throw new IllegalArgumentException("no server " + name);
		return s;
	}

	static UUID uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	private static void writeIfAbsent(File file, String text) throws IOException {
		if (!file.exists()) Files.writeString(file.toPath(), text);
	}

	/** The proxy console: prints `[console] text`. */
	static class Console implements CommandSender {

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			for (String l : message.split("\n", -1)) print("[console] " + l);
		}

		@Override
		public void sendMessages(String... messages) {
			for (String m : messages) sendMessage(m);
		}

		@Override
		public void sendMessage(BaseComponent... message) {
			sendMessage(BaseComponent.toPlainText(message));
		}

		@Override
		public void sendMessage(BaseComponent message) {
			sendMessage(message.toPlainText());
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public Collection<String> getGroups() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addGroups(String... groups) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void removeGroups(String... groups) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setPermission(String permission, boolean value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<String> getPermissions() {
			throw new UnsupportedOperationException();
		}
	}
}
