package ext;

import de.ZenreVo.Friends.FriendExtension;

/** Test extension that only tells when it is enabled and disabled. */
public class Plain extends FriendExtension {

	public Plain(String name, String version, Boolean redis) {
		super(name, version);
	}

	@Override
	public void onEnable() {
		System.out.println("ext " + getName() + " enabled");
	}

	@Override
	public void onDisable() {
		System.out.println("ext " + getName() + " disabled");
	}

}
