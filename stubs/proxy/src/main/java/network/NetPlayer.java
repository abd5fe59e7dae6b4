// Stand-in for a player on the BungeeCord proxy (ProxiedPlayer), written from its callers in the
// project: messages are printed as `[name] text`, permissions are only the nodes given with `perm`
// (kept per UUID across quit and join),
// and connect switches servers at once like the console's `switch`.
package network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.score.Scoreboard;

public class NetPlayer implements ProxiedPlayer {

	private final String name;
	private final UUID uuid;
	private String displayName;
	final Set<String> perms;
	volatile NetConnection server;
	volatile boolean connected = true;

	NetPlayer(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
		this.displayName = name;
		this.perms = Network.perms(uuid);
	}

	/** ServerConnectEvent, then the switch: quit on the old server, join on the new, ServerSwitchEvent. */
	boolean switchTo(ServerInfo target, ServerConnectEvent.Reason reason) {
		PluginManager pm = BungeeCord.getInstance().getPluginManager();
		ServerConnectRequest request = ServerConnectRequest.builder().target(target).reason(reason).build();
		// A cancelled event only returns false, and a target that listeners set to anything but a
		// NetServer fails the cast below.
		ServerConnectEvent e = pm.callEvent(new ServerConnectEvent(this, target, reason, request));
		if (e.isCancelled()) return false;
		NetServer to = (NetServer) e.getTarget();
		if (server != null && server.info == to) {
			sendMessage(BungeeCord.getInstance().getTranslation("already_connected"));
			return false;
		}
		ServerInfo from = server == null ? null : server.info;
		NetConnection conn = new NetConnection(this, to);
		pm.callEvent(new ServerConnectedEvent(this, conn));
		if (from != null) Network.serverQuit(this, from);
		server = conn;
		Network.serverJoin(this, to);
		pm.callEvent(new ServerSwitchEvent(this, from));
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public String getUUID() {
		return uuid.toString();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name;
	}

	@Override
	public void sendMessage(String message) {
		Network.tell(name, message);
	}

	@Override
	public void sendMessages(String... messages) {
		for (String m : messages) sendMessage(m);
	}

	@Override
	public void sendMessage(BaseComponent... message) {
		Network.tell(name, Network.text(message));
	}

	@Override
	public void sendMessage(BaseComponent message) {
		sendMessage(new BaseComponent[] { message });
	}

	/**
	 * The position is dropped, so action-bar and system messages print like chat.
	 */
	@Override
	public void sendMessage(ChatMessageType position, BaseComponent... message) {
		sendMessage(message);
	}

	@Override
	public void sendMessage(ChatMessageType position, BaseComponent message) {
		sendMessage(message);
	}

	/**
	 * The sender UUID is dropped here.
	 */
	@Override
	public void sendMessage(UUID sender, BaseComponent... message) {
		sendMessage(message);
	}

	@Override
	public void sendMessage(UUID sender, BaseComponent message) {
		sendMessage(message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only granted nodes count, matched in lower case; BungeeCord also consults configured
		// groups and fires PermissionCheckEvent, which no listener sees here.
		return perms.contains(permission.toLowerCase(Locale.ROOT));
	}

	@Override
	public void connect(ServerInfo target) {
		connect(target, ServerConnectEvent.Reason.PLUGIN);
	}

	@Override
	public void connect(ServerInfo target, ServerConnectEvent.Reason reason) {
		switchTo(target, reason);
	}

	@Override
	public void connect(ServerInfo target, Callback<Boolean> callback) {
		connect(target, callback, ServerConnectEvent.Reason.PLUGIN);
	}

	@Override
	public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) {
		boolean done = switchTo(target, reason);
		// The callback runs before connect returns, always without an error; BungeeCord calls it
		// once its asynchronous connection attempt ends.
		if (callback != null) callback.done(done, null);
	}

	@Override
	public void connect(ServerConnectRequest request) {
		// The request's callback, timeout and retry settings are ignored, unlike BungeeCord.
		switchTo(request.getTarget(), request.getReason());
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * This and every method below throw UnsupportedOperationException instead of acting as
	 * BungeeCord does.
	 */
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

	@Override
	public InetSocketAddress getAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SocketAddress getSocketAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(String reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(BaseComponent... reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(BaseComponent reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPing() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendData(String channel, byte[] data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public PendingConnection getPendingConnection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void chat(String message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo getReconnectServer() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReconnectServer(ServerInfo server) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Locale getLocale() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte getViewDistance() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChatMode getChatMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasChatColors() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SkinConfiguration getSkinParts() {
		throw new UnsupportedOperationException();
	}

	@Override
	public MainHand getMainHand() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTabHeader(BaseComponent header, BaseComponent footer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetTabHeader() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendTitle(Title title) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isForgeUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getModList() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Scoreboard getScoreboard() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CompletableFuture<byte[]> retrieveCookie(String cookie) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeCookie(String cookie, byte[] data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void transfer(String host, int port) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getClientBrand() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearDialog() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void showDialog(Dialog dialog) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendServerLinks(List<ServerLink> links) {
		throw new UnsupportedOperationException();
	}
}
