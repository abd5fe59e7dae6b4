// Stand-in for a server entry of the BungeeCord proxy (ServerInfo), written from its callers in the
// project: plugin messages go to the server through one of its players, or wait for the next one.
package network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class NetServer implements ServerInfo {

	private final String name;
	/** Messages sent while nobody was on this server: channel and data. */
	final List<Object[]> queue = new ArrayList<>();

	public NetServer(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		List<ProxiedPlayer> list = new ArrayList<>();
		for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
			if (p.getServer() != null && p.getServer().getInfo() == this) list.add(p);
		}
		return list;
	}

	@Override
	public void sendData(String channel, byte[] data) {
		sendData(channel, data, true);
	}

	@Override
	public boolean sendData(String channel, byte[] data, boolean queue) {
		Network.toServer(this, null, channel, data, queue);
		return true;
	}

	@Override
	public String toString() {
		return name;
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
	public String getMotd() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRestricted() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPermission() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canAccess(CommandSender sender) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void ping(Callback<ServerPing> callback) {
		throw new UnsupportedOperationException();
	}
}
