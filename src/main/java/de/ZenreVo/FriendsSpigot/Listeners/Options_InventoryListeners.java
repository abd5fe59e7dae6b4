/*
 * Handles clicks in the options inventory of a friends system on a Spigot server. Every click in
 * that view is cancelled, and the clicked item's display name is matched against the configured
 * option items as rendered with the player's current values. A matching option is toggled or
 * cycled in the cached Options object, the new value is sent through
 * BungeeChannelListener.sendData, and the inventory is reopened to show the new state. Two static
 * per-player timestamp maps throttle changes: one allows one option toggle per second, the other
 * enforces a configured wait between status changes made through an anvil text prompt. Custom
 * configured items run their command.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;
import de.ZenreVo.FriendsSpigot.Utilities.PAPISpigotHandler;

import java.util.HashMap;
import java.util.UUID;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Options_InventoryListeners implements Listener {
	
	/**
	 * Time in epoch milliseconds of each player's last accepted status change; it is written only
	 * in the anvil callback after a text has passed every check.
	 */
	private static HashMap<UUID, Long> STATUS_CHANGED = new HashMap<>();
	/**
	 * Time of each player's last allowed option toggle. All five toggle buttons share it, so one
	 * cooldown covers them together.
	 */
	private static HashMap<UUID, Long> OPTION_CHANGED = new HashMap<>();
	
	/**
	 * Checks and records in one step: it returns true and stamps the current time when no entry
	 * exists or more than 1000 ms have passed. For example, stamped at t=5000, a click at t=5800
	 * is refused and leaves the stamp alone, while a click at t=6001 is allowed and stamps 6001.
	 * Because the stamp is written here, callers make this check after the permission check, so a
	 * player without permission does not start the cooldown.
	 */
	private static boolean canChangeOption(UUID uuid) {
		if(OPTION_CHANGED.containsKey(uuid)) {
			if(System.currentTimeMillis()-OPTION_CHANGED.get(uuid) > 1000) {
				OPTION_CHANGED.put(uuid, System.currentTimeMillis());
				return true;
			} else {
				return false;
			}
		} else {
			OPTION_CHANGED.put(uuid, System.currentTimeMillis());
			return true;
		}
	}
	
	/**
	 * Unlike the option cooldown, this check never records a time. The timestamp is written only
	 * once a status is accepted, so rejected texts do not restart the wait. STATUS_CHANGEDURATION
	 * counts seconds.
	 */
	private static boolean canChangeStatus(UUID uuid) {
		if(STATUS_CHANGED.containsKey(uuid)) {
			// Example: with a duration of 60, a status set at t=0 ms allows a new one only once
			// more than 60000 ms have passed.
			if(System.currentTimeMillis()-STATUS_CHANGED.get(uuid) > Configs.STATUS_CHANGEDURATION.getNumber()*1000L) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Registered at HIGHEST, so it runs after lower-priority handlers of the same event.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if(e.getWhoClicked() instanceof Player) {
			if(e.getView() != null) {
				Player p = (Player) e.getWhoClicked();
				if(e.getView().getTitle() != null) {
					// The view is recognised only by its title, compared with the options
					// inventory title for page 0 for this player.
					if(e.getView().getTitle().equals(InventoryBuilder.OPTIONS_INVENTORY.getTitle(p, 0))) {
						// Cancelling before any item checks means nothing can be taken from this
						// view, even when clicking an empty slot or an unnamed item.
						e.setCancelled(true);
						if(e.getCurrentItem() != null) {
							if(e.getCurrentItem().hasItemMeta()) {
								if(e.getCurrentItem().getItemMeta().hasDisplayName()) {
									String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
									// The labels computed below are substituted into each button's
									// configured name, so the comparisons match the name as
									// currently displayed. If the cached option changed after the
									// inventory was drawn, no button matches the stale name.
									Options opt = Options.getOptions(p.getUniqueId());
									String offline = ChatColor.translateAlternateColorCodes('&', opt.getOffline() == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText());
									String messages = ChatColor.translateAlternateColorCodes('&', opt.getReceiveMSG() == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText());
									String requests = ChatColor.translateAlternateColorCodes('&', opt.getReceiveRequests() == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText());
									// Unlike the other labels, the status text gets no color-code
									// translation before the comparison.
									String status = opt.getStatus() != null && opt.getStatus().length() >= 1 ? opt.getStatus() : Configs.INV_FRIENDS_NO_STATUS_REPLACEMENT.getText();
									String jumping = ChatColor.translateAlternateColorCodes('&', opt.getAllowJumping() == 1 ? Configs.OPTIONS_ON.getText() : opt.getAllowJumping() == 2 ? Configs.OPTIONS_JUMP_ONLY_FAV_STATUS.getText() : Configs.OPTIONS_OFF.getText());
									String party = ChatColor.translateAlternateColorCodes('&', opt.getWantParty() == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText());
									// Back reopens the friend inventory at the page that
									// Friend_InventoryListeners remembers for this player.
									if(displayname.equals(ItemStacks.INV_OPTIONS_BACK.getItem(p).getItemMeta().getDisplayName())) {
										InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(p.getUniqueId()));
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_JUMP.getItem(p).getItemMeta().getDisplayName(),"%OPTION_JUMPING_STATUS%", jumping))) {
										if(!p.hasPermission("Friends.Commands.Options.Jumping")) {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										if(!canChangeOption(p.getUniqueId())) {
											p.sendMessage(Messages.GUI_TOGGLE_COOLDOWN.getMessage());
											return;
										}
										int newValue;
										// A right click (PICKUP_HALF) toggles the jumptpa flag
										// between 1 and 0, and it also uses the option cooldown.
										// Any other click cycles the allow-jumping value instead.
										if(e.getAction().equals(InventoryAction.PICKUP_HALF)) {
											newValue = opt.getJumptpa() == 1 ? 0 : 1;
											opt.setJumptpa(newValue);
											BungeeChannelListener.sendData(p, "OPTION", "JUMPTPA", String.valueOf(newValue));
											InventoryBuilder.openOptionsInventory(p, opt);
											return;
										}
										// The cycle goes 1 to 2, 2 to 0 and any other value to 1.
										// Value 2 is shown with the OPTIONS_JUMP_ONLY_FAV_STATUS
										// text.
										newValue = opt.getAllowJumping() == 1 ? 2 : opt.getAllowJumping() == 2 ? 0 : 1;
										opt.setAllowJumping(newValue);
										BungeeChannelListener.sendData(p, "OPTION", "JUMPING", String.valueOf(newValue));
										InventoryBuilder.openOptionsInventory(p, opt);
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_MESSAGES.getItem(p).getItemMeta().getDisplayName(),"%OPTION_MESSAGES_STATUS%", messages))) {
										if(!p.hasPermission("Friends.Commands.Options.Messages")) {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										if(!canChangeOption(p.getUniqueId())) {
											p.sendMessage(Messages.GUI_TOGGLE_COOLDOWN.getMessage());
											return;
										}
										// The cycle goes 1 to 2, 2 to 0 and anything else to 1.
										// The label above shows the on text only for 1, so both 2
										// and 0 render with the off text.
										int newValue = opt.getReceiveMSG() == 1 ? 2 : opt.getReceiveMSG() == 2 ? 0 : 1;
										opt.setReceiveMSG(newValue);
										BungeeChannelListener.sendData(p, "OPTION", "MSG", String.valueOf(newValue));
										InventoryBuilder.openOptionsInventory(p, opt);
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_OFFLINEMODE.getItem(p).getItemMeta().getDisplayName(),"%OPTION_OFFLINEMODE_STATUS%", offline))) {
										if(!p.hasPermission("Friends.Commands.Options.Offline")) {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										if(!canChangeOption(p.getUniqueId())) {
											p.sendMessage(Messages.GUI_TOGGLE_COOLDOWN.getMessage());
											return;
										}
										// This is a plain toggle: 1 becomes 0, and any other value
										// becomes 1. The party and requests buttons below work the
										// same way.
										int newValue = opt.getOffline() == 1 ? 0 : 1;
										opt.setOffline(newValue);
										BungeeChannelListener.sendData(p, "OPTION", "OFFLINE", String.valueOf(newValue));
										InventoryBuilder.openOptionsInventory(p, opt);
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_PARTY.getItem(p).getItemMeta().getDisplayName(),"%OPTION_PARTY_STATUS%", party))) {
										if(!p.hasPermission("Friends.Commands.Options.Party")) {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										if(!canChangeOption(p.getUniqueId())) {
											p.sendMessage(Messages.GUI_TOGGLE_COOLDOWN.getMessage());
											return;
										}
										int newValue = opt.getWantParty() == 1 ? 0 : 1;
										opt.setWantParty(newValue);
										BungeeChannelListener.sendData(p, "OPTION", "PARTY", String.valueOf(newValue));
										InventoryBuilder.openOptionsInventory(p, opt);
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_REQUESTS.getItem(p).getItemMeta().getDisplayName(),"%OPTION_REQUESTS_STATUS%", requests))) {
										if(!p.hasPermission("Friends.Commands.Options.Requests")) {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										if(!canChangeOption(p.getUniqueId())) {
											p.sendMessage(Messages.GUI_TOGGLE_COOLDOWN.getMessage());
											return;
										}
										int newValue = opt.getReceiveRequests() == 1 ? 0 : 1;
										opt.setReceiveRequests(newValue);
										BungeeChannelListener.sendData(p, "OPTION", "REQUESTS", String.valueOf(newValue));
										InventoryBuilder.openOptionsInventory(p, opt);
										return;
									}
									if(displayname.equals(PAPISpigotHandler.replace(ItemStacks.INV_OPTIONS_STATUS.getItem(p).getItemMeta().getDisplayName(),"%STATUS%", status))) {
										// Status editing accepts either its own node or the
										// wildcard node, while the option buttons check only their
										// own node.
										if(p.hasPermission("Friends.Commands.Status.Set") || p.hasPermission("Friends.Commands.*")) {
											// The anvil's left item has the status item's material
											// and the current status, or the replacement text, as
											// its name. When color is not allowed, section signs
											// become '&' so the player edits the raw codes.
											ItemStack item = new ItemStack(ItemStacks.INV_OPTIONS_STATUS.getItem(p).getType());
											ItemMeta meta = item.getItemMeta();
											String current = opt.getStatus() != null && opt.getStatus().length() >= 1 ? opt.getStatus() : Configs.INV_FRIENDS_NO_STATUS_REPLACEMENT.getText();
											meta.setDisplayName(Configs.ALLOW_STATUS_COLOR.getBoolean() ? current : current.replace("§", "&"));
											item.setItemMeta(meta);
											// XP and level are captured before the anvil opens.
											// They are restored only on the success path, and only
											// if they changed; rejected texts leave them as they
											// are.
											float expt = p.getExp();
											int lvl = p.getLevel();
											new AnvilGUI.Builder().onComplete((player, text) -> {
												// The callback validates in this order: length,
												// forbidden phrases, cooldown, then phrases again.
												// Each rejection sends a message and closes the
												// anvil without storing anything.
												if(text.length() > Configs.STATUS_LENGHT.getNumber()) {
													p.sendMessage(Messages.CMD_STATUS_STATUS_LENGHT.getMessage().replace("%LIMIT%", String.valueOf(Configs.STATUS_LENGHT.getNumber())));
													return AnvilGUI.Response.close();
												}
												// Phrase matching is a case-insensitive substring
												// test, and the first configured phrase that matches
												// is the one reported.
												if(Configs.STATUS_FILTER.getBoolean()) {
													for(String phrase : Configs.getForbiddenPhrases()) {
														if(text.toLowerCase().contains(phrase.toLowerCase())) {
															p.sendMessage(Messages.CMD_STATUS_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", phrase));
															return AnvilGUI.Response.close();
														}
													}
												}
												/*
												 * Check if p can change his Status yet
												 */
												
												if(!canChangeStatus(p.getUniqueId())) {
													// The remaining time in seconds is the duration
													// minus the whole seconds elapsed. For example, a
													// duration of 60 with 12500 ms elapsed gives 60 - 12
													// = 48. The map lookup finds an entry because
													// canChangeStatus returns false only when one
													// exists.
													p.sendMessage(Messages.CMD_STATUS_CANT_CHANGE_YET.getMessage().replace("%REMAINING_TIME%", String.valueOf(Configs.STATUS_CHANGEDURATION.getNumber()-(System.currentTimeMillis() - STATUS_CHANGED.get(p.getUniqueId()))/1000)));
													return AnvilGUI.Response.close();
												}
												if(Configs.STATUS_FILTER.getBoolean()) {
													for(String phrase : Configs.getForbiddenPhrases()) {
														if(text.toLowerCase().contains(phrase.toLowerCase())) {
															p.sendMessage(Messages.CMD_STATUS_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", phrase));
															return AnvilGUI.Response.close();
														}
													}
												}
												// The stored status keeps the '&' codes as typed,
												// while the translated text is what the player sees
												// and what is sent.
												opt.setStatus(text);
												if(Configs.ALLOW_STATUS_COLOR.getBoolean()) text = ChatColor.translateAlternateColorCodes('&', text);
												p.sendMessage(Messages.CMD_STATUS_STATUS_SET.getMessage().replace("%STATUS%", text));
												// The timestamp is written only at this point, so
												// the wait counts from the last successful change.
												STATUS_CHANGED.put(p.getUniqueId(), System.currentTimeMillis());
												BungeeChannelListener.sendData(p, "STATUS", text);
												if(p.getExp() != expt || p.getLevel() != lvl) {
													p.setExp(expt);
													p.setLevel(lvl);
												}
												return AnvilGUI.Response.close();
											})
												.title("§aStatus:").itemLeft(item)
												.text(current)
												.plugin(FriendsSpigot.getInstance())
												.open(p);
										} else {
											p.sendMessage(Messages.NO_PERMISSIONS.getMessage());
											return;
										}
										// The anvil result arrives later through the callback, so
										// click handling ends here right after the anvil opens.
										return;
									}
									// Names that match no fixed button are compared with each
									// custom item configured for "OptionsInventory". The first
									// match runs its command as the player with %NAME% replaced by
									// the player's name, and an empty command does nothing.
									for(int customIndex = 0; customIndex < ItemStacks.getItemCount("OptionsInventory"); customIndex++) {
										if(e.getCurrentItem().getItemMeta().getDisplayName().contentEquals(ItemStacks.getCutomItem("OptionsInventory", customIndex, p).getItemMeta().getDisplayName())) {
											String cmd = ItemStacks.getCustomCommand("OptionsInventory", customIndex);
											if(cmd.length() > 0) {								
												p.performCommand(cmd.replace("%NAME%", p.getName()));
											}
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
