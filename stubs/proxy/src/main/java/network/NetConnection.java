// Stand-in for a player's connection to a server behind the BungeeCord proxy (Server), written from
// its callers in the project.
package network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;

public class NetConnection implements Server {

	final NetPlayer player;
	final NetServer info;

	NetConnection(NetPlayer player, NetServer info) {
		this.player = player;
		this.info = info;
	}

	@Override
	public ServerInfo getInfo() {
		return info;
	}

	@Override
	public void sendData(String channel, byte[] data) {
		Network.toServer(info, player, channel, data, false);
	}

	@Override
	public boolean isConnected() {
		return player.isConnected() && player.getServer() == this;
	}

	/**
	 * The address and disconnect methods throw here, where BungeeCord's server connection answers
	 * them.
	 */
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
}
