/*
 * Lifecycle hooks that each extension implements, called when the loaded extensions are enabled or
 * disabled.
 */
package de.ZenreVo.Friends;

public interface IExtension {
	
	public void onEnable();
	public void onDisable();
	
}
