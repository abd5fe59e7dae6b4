/*
 * Reacts to clicks in the menu for one friend. The player's UUID picks the friend stored by
 * setEditing, and a click counts only if the open view's title equals the title rendered again for
 * that friend. Each button is recognised by its display name. The favourite and message toggles
 * change the cached friend, persist the change asynchronously through
 * Friend_InventoryListeners.update, send the new value over BungeeChannelListener and reopen the
 * menu. The other buttons hand the friend's name to the proxy or return to the friends menu.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.Messages;

import java.util.HashMap;
import java.util.UUID;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles clicks in one friend's menu.
 */
public class FriendEdit_InventoryListeners implements Listener {

	/**
	 * The friend each player edits, set before the menu opens.
	 */
	private static HashMap<UUID, Frienddata.Friend> CURRENTLY_EDITING = new HashMap<UUID, Frienddata.Friend>();

	/**
	 * The proxy allows nicknames of this length at most.
	 */
	private static final int NICKNAME_LENGTH = 16;

	/**
	 * Must be called before openFriendEditInventory, or clicks in that menu are ignored; a second
	 * call replaces the earlier friend.
	 */
	public static void setEditing(UUID uuid, Frienddata.Friend friend) {
		CURRENTLY_EDITING.put(uuid, friend);
	}

	/**
	 * Renders the button for this player and friend and compares display names, so two buttons
	 * whose configured names render alike both count as the one checked first.
	 */
	private static boolean isButton(String displayname, ItemStacks item, Player p, Frienddata.Friend friend) {
		return displayname.equals(InventoryBuilder.getFriendEditItem(item, p, friend).getItemMeta().getDisplayName());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player) || e.getView() == null) {
			return;
		}
		Player p = (Player) e.getWhoClicked();
		UUID uuid = p.getUniqueId();
		Frienddata.Friend friend = CURRENTLY_EDITING.get(uuid);
		if (friend == null || e.getView().getTitle() == null || !e.getView().getTitle().equals(InventoryBuilder.getFriendEditTitle(p, friend))) {
			return;
		}
		// Cancelled before the item checks, so no click in this menu moves items, even one on an
		// empty slot.
		e.setCancelled(true);
		if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
			return;
		}
		String displayname = e.getCurrentItem().getItemMeta().getDisplayName();
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_FAVORITE, p, friend)) {
			// Only 1 counts as set, so 1 becomes 0 and any other value, such as 0 or 2, becomes 1.
			int newValue = friend.getFavorite() == 1 ? 0 : 1;
			friend.setFavorite(newValue);
			Friend_InventoryListeners.update("update friends_frienddata set favorite=? where uuid=? and uuid2=?", newValue, uuid.toString(), friend.getUuid().toString());
			BungeeChannelListener.sendData(p, "FAVORITE", friend.getUuid().toString(), String.valueOf(newValue));
			// Reopening renders the buttons again from the changed friend, so their status shows
			// the new value.
			InventoryBuilder.openFriendEditInventory(p, friend);
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_MESSAGES, p, friend)) {
			int newValue = friend.getCanSendMessages() == 1 ? 0 : 1;
			friend.setCanSendMessages(newValue);
			Friend_InventoryListeners.update("update friends_frienddata set canSendMessages=? where uuid=? and uuid2=?", newValue, uuid.toString(), friend.getUuid().toString());
			BungeeChannelListener.sendData(p, "SENDMSG", friend.getUuid().toString(), String.valueOf(newValue));
			InventoryBuilder.openFriendEditInventory(p, friend);
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_NICKNAME, p, friend)) {
			// The proxy checks and sets the nickname and sends it back (NICKNAME).
			new AnvilGUI.Builder().onComplete((player, text) -> {
				// A 17-character entry is rejected, the limit is filled into the message, and
				// nothing is sent.
				if (text.length() > NICKNAME_LENGTH) {
					p.sendMessage(Messages.CMD_NICKNAME_NICK_LENGHT.getMessage().replace("%LIMIT%", String.valueOf(NICKNAME_LENGTH)));
					return AnvilGUI.Response.close();
				}
				if (Configs.NICKNAME_FILTER.getBoolean()) {
					for (String phrase : Configs.getForbiddenPhrases()) {
						// Case-insensitive substring match: the phrase Bad blocks myBADname, and
						// the first matching phrase is named to the player.
						if (text.toLowerCase().contains(phrase.toLowerCase())) {
							p.sendMessage(Messages.CMD_NICKNAME_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", phrase));
							return AnvilGUI.Response.close();
						}
					}
				}
				BungeeChannelListener.sendData(p, "NICKNAME", friend.getName(), text);
				return AnvilGUI.Response.close();
			}).title("§aNickname:").itemLeft(InventoryBuilder.getFriendEditItem(ItemStacks.INV_FRIEND_EDIT_NICKNAME, p, friend)).text(friend.getNickname()).plugin(FriendsSpigot.getInstance()).open(p);
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_JUMP, p, friend)) {
			// Closes the menu first; the proxy gets the friend's name, not the UUID.
			p.closeInventory();
			BungeeChannelListener.sendData(p, "JUMP", friend.getName());
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_INVITE, p, friend)) {
			p.closeInventory();
			BungeeChannelListener.sendData(p, "INVITE", friend.getName());
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_REMOVE, p, friend)) {
			// The proxy removes the friend and sends REMOVE back, which refreshes the friends menu.
			BungeeChannelListener.sendData(p, "REMOVE", friend.getName());
			InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(uuid));
			return;
		}
		if (isButton(displayname, ItemStacks.INV_FRIEND_EDIT_BACK, p, friend)) {
			InventoryBuilder.openFriendInventory(p, Friend_InventoryListeners.getPage(uuid));
		}
	}

}
