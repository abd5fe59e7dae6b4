package ext;

import de.ZenreVo.Friends.Caching.FriendsAPI;
import de.ZenreVo.Friends.FriendExtension;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/** Test extension for the proxy: /apitest prints FriendsAPI's answers for the player, /apitest <name> [text] sends <name> a request with the text or none. */
public class ProxyExt extends FriendExtension {

	public ProxyExt(String name, String version, Boolean redis) {
		super(name, version);
	}

	@Override
	public void onEnable() {
		System.out.println("ext " + getName() + " enabled");
		ProxyServer proxy = ProxyServer.getInstance();
		proxy.getPluginManager().registerCommand(proxy.getPluginManager().getPlugin("FriendsPremium"), new Command("apitest") {
			@Override
			public void execute(CommandSender sender, String[] args) {
				ProxiedPlayer p = (ProxiedPlayer) sender;
				if (args.length == 0)
					System.out.println(Report.of("proxy", p.getUniqueId()));
				else
					FriendsAPI.sendRequest(proxy.getPlayer(args[0]).getUniqueId(), p.getUniqueId(), p.getName(), args.length > 1 ? args[1] : null);
			}
		});
	}

	@Override
	public void onDisable() {
		System.out.println("ext " + getName() + " disabled");
	}

}
