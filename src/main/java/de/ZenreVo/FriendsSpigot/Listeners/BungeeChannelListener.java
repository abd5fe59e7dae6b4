/*
 * Receives plugin messages from the proxy and applies them to the local caches of friends, friend
 * requests, options and parties. Each message begins with a UTF sub-channel name followed by UTF
 * fields, and each branch reads its fields in a fixed order that the sender must match. After a
 * change, the branch refreshes a player's GUI only when that player is online here and is showing
 * the view that changed. Any exception while decoding or applying a message is caught and printed,
 * and changes already made stay in place. sendData covers the outgoing direction.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.ExtensionLoader;
import de.ZenreVo.Friends.FriendExtension;
import de.ZenreVo.Friends.SQL.SpigotDataFetcher;
import de.ZenreVo.Friends.SQL.SpigotPartyDataFetcher;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Events.PlayerJoinPartySpigotEvent;
import de.ZenreVo.Party.Events.PlayerLeavePartySpigotEvent;
import de.ZenreVo.Party.Utilities.PInventoryBuilder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class BungeeChannelListener
implements PluginMessageListener {
    /**
     * p is the player the message arrived through, and only the MSG branch uses it; the other
     * branches resolve players by UUIDs read from the message.
     */
    public void onPluginMessageReceived(String tag, Player p, byte[] bytes) {
        // The stream reads from the in-memory array, so a readUTF past the last field throws
        // EOFException, which ends the message in the outer catch.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            String channel = in.readUTF();
            if (channel.equals("MSG")) {
                try {
                    // An empty SOUND_MSG disables the sound; an unknown sound name throws inside
                    // this inner try and is only logged.
                    if (p != null && Configs.SOUND_MSG.getText().length() > 0) {
                        p.playSound(p.getLocation(), Sound.valueOf(Configs.SOUND_MSG.getText().toUpperCase()), 5.0f, 5.0f);
                    }
                }
                catch (Exception ex) {
                    System.out.println("FRIENDS | INVALID SOUND (" + Configs.SOUND_MSG.getText().toUpperCase() + ") ON MSG!");
                }
                return;
            }
            if (channel.equals("PARTYREFRESH")) {
                // The fields are party id as decimal text, server name, then member data;
                // non-numeric id text throws NumberFormatException.
                int party_id = Integer.parseInt(in.readUTF());
                String server = in.readUTF();
                String memberdata = in.readUTF();
                Partydata pdata = Partydata.getByID(party_id);
                // An unknown id is built from memberdata. A party already in the cache gets each
                // member of memberdata that it lacks.
                if (pdata == null) {
                    // Only the id and server are set here; the two middle arguments, which
                    // NEWPARTY fills with a player's UUID and name, stay null.
                    pdata = new Partydata(party_id, null, null, server);
                }
                // Each segment splits on # into uuid, name and leader flag, so a segment of three
                // # parts gives one member whose third part is parsed as an int.
                for (String membData : memberdata.split("@")) {
                    String[] splitData = membData.split("#");
                    UUID uuid = UUID.fromString(splitData[0]);
                    String name = splitData[1];
                    int leader = Integer.parseInt(splitData[2]);
                    if (pdata.getSingle(uuid) != null) continue;
                    pdata.add(new Partydata.Member(uuid, name, leader, party_id), false);
                }
                return;
            }
            if (channel.equals("FETCH_PARTY")) {
                // Starts a party data fetch for the UUID in the message, using this plugin
                // instance.
                new SpigotPartyDataFetcher(FriendsSpigot.getInstance(), UUID.fromString(in.readUTF()), null).fetch();
                return;
            }
            if (channel.equals("CHANGE_SERVER")) {
                // Fields: the player whose friend list changes, the friend's UUID, then the new
                // server name.
                Player player = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                // The update is dropped when the player is not online here or their data fetch has
                // not completed.
                if (player == null || !SpigotDataFetcher.isDataFetchedCompletly(player.getUniqueId())) {
                    return;
                }
                Frienddata.Friend friend = Frienddata.getData(player.getUniqueId()).getSingle(UUID.fromString(in.readUTF()));
                if (friend == null) {
                    return;
                }
                friend.setServer(in.readUTF());
                return;
            }
            if (channel.equals("PARTY_OPENGUI")) {
                // Opens the same views as the party GUI command for a player named by UUID, but
                // without its data-ready check.
                Player player = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (player == null) {
                    return;
                }
                if (Partydata.getData(player.getUniqueId()) == null) {
                    PInventoryBuilder.openCreateInventory(player);
                    return;
                }
                PInventoryBuilder.openPartyInventory(player, Partydata.getData(player.getUniqueId()));
                return;
            }
            if (channel.equals("ACCEPT_FAILURE")) {
                // Fields: the player to restore the request for, then the requester's UUID, two
                // text fields and a timestamp as decimal text, read in constructor order.
                UUID puuid = UUID.fromString(in.readUTF());
                if (Requestdata.getData(puuid) == null) {
                    return;
                }
                Requestdata.getData(puuid).add(new Requestdata.Request(UUID.fromString(in.readUTF()), in.readUTF(), in.readUTF(), Long.parseLong(in.readUTF())), false);
                return;
            }
            if (channel.equals("ACCEPT_FAILURE_REFRESH")) {
                Player toOpen = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toOpen == null) {
                    return;
                }
                // getTitle is given the stored page plus one, while openRequestsInventory is given
                // the stored page itself.
                if (this.hasInvOpen(toOpen, InventoryBuilder.REQUESTS_INVENTORY.getTitle(toOpen, Requests_InventoryListeners.getPage(toOpen.getUniqueId()) + 1))) {
                    InventoryBuilder.openRequestsInventory(toOpen, Requests_InventoryListeners.getPage(toOpen.getUniqueId()));
                }
            }
            if (channel.equals("LISTEXTENSIONS")) {
                Player pp = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                pp.sendMessage(Configs.PREFIX.getText() + " \u00a7aLoaded extensions for Spigot: (" + ExtensionLoader.getExtensionSize() + ")");
                for (FriendExtension ext : ExtensionLoader.getExtensions()) {
                    pp.sendMessage(Configs.PREFIX.getText() + " \u00a7e[+] " + ext.getName() + ", v" + ext.getVersion());
                }
                return;
            }
            if (channel.equals("OPENGUI")) {
                // Follows the friends GUI command's open path: optional inventory sound, then the
                // friends inventory with its page reset to 0, but without the data-ready check.
                Player pp = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (pp != null) {
                    try {
                        if (Configs.SOUND_INVENTORY.getText().length() > 0) {
                            pp.playSound(pp.getLocation(), Sound.valueOf(Configs.SOUND_INVENTORY.getText().toUpperCase()), 5.0f, 5.0f);
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("FRIENDS | INVALID SOUND (" + Configs.SOUND_INVENTORY.getText().toUpperCase() + ") ON OPEN INVENTORY!");
                    }
                    InventoryBuilder.openFriendInventory(pp, Friend_InventoryListeners.setPage(pp.getUniqueId(), 0));
                }
                return;
            }
            if (channel.equals("ONLINE")) {
                // Fields: the receiving player's UUID, then the friend who came online.
                Player toChange = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toChange == null) {
                    return;
                }
                Frienddata.Friend friend = Frienddata.getData(toChange.getUniqueId()).getSingle(UUID.fromString(in.readUTF()));
                if (friend == null) {
                    return;
                }
                // setOnline takes 1 for online here and 0 in the OFFLINE branch.
                friend.setOnline(1);
                // The friends view is rebuilt at the same page only when the open title equals
                // that page's title, compared ignoring case.
                if (this.hasInvOpen(toChange, InventoryBuilder.FRIEND_INVENTORY.getTitle(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()) + 1))) {
                    InventoryBuilder.openFriendInventory(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()));
                }
                return;
            }
            if (channel.equals("OFFLINE")) {
                Player toChange = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toChange == null) {
                    return;
                }
                Frienddata.Friend friend = Frienddata.getData(toChange.getUniqueId()).getSingle(UUID.fromString(in.readUTF()));
                if (friend == null) {
                    return;
                }
                friend.setOnline(0);
                // Going offline also sets the last-online time from this server's clock in
                // milliseconds.
                friend.setLastOnline(System.currentTimeMillis());
                if (this.hasInvOpen(toChange, InventoryBuilder.FRIEND_INVENTORY.getTitle(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()) + 1))) {
                    InventoryBuilder.openFriendInventory(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()));
                }
                return;
            }
            if (channel.equals("REMOVE")) {
                Player toChange = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toChange == null) {
                    return;
                }
                // The friend is removed before the open-view check, so the rebuilt page no longer
                // lists them.
                Frienddata.getData(toChange.getUniqueId()).remove(UUID.fromString(in.readUTF()));
                if (this.hasInvOpen(toChange, InventoryBuilder.FRIEND_INVENTORY.getTitle(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()) + 1))) {
                    InventoryBuilder.openFriendInventory(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()));
                }
                return;
            }
            if (channel.equals("ACCEPT")) {
                // Fields: the player whose request was accepted, the new friend, then the friend's
                // data in the order the constructor reads it.
                UUID pUUID = UUID.fromString(in.readUTF());
                UUID tUUID = UUID.fromString(in.readUTF());
                Player toChange = Bukkit.getPlayer(pUUID);
                // The friend is added to pUUID's list and the pending request is dropped from
                // pUUID, whose GUI is refreshed. The remaining fields are read in constructor
                // argument order.
                Frienddata.getData(pUUID).add(new Frienddata.Friend(tUUID, System.currentTimeMillis(), in.readUTF(), "", 0, Integer.parseInt(in.readUTF()), Long.parseLong(in.readUTF()), in.readUTF(), in.readUTF(), 1), false);
                // The request is removed even when pUUID's player is not online here; only the GUI
                // refresh needs them online.
                Requestdata.getData(pUUID).removeNonPersistant(tUUID);
                if (toChange == null) {
                    return;
                }
                if (this.hasInvOpen(toChange, InventoryBuilder.FRIEND_INVENTORY.getTitle(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()) + 1))) {
                    InventoryBuilder.openFriendInventory(toChange, Friend_InventoryListeners.getPage(toChange.getUniqueId()));
                }
                return;
            }
            if (channel.equals("DENY")) {
                // Fields: the player holding the request, then the requester whose request is
                // dropped; no GUI is refreshed.
                Requestdata.getData(UUID.fromString(in.readUTF())).removeNonPersistant(UUID.fromString(in.readUTF()));
                return;
            }
            if (channel.equals("ADD")) {
                // Fields: the receiving player, the requester's UUID and two text fields. The
                // request time is taken from this server's clock, whereas ACCEPT_FAILURE carries
                // its own.
                Player toChange = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toChange == null) {
                    return;
                }
                try {
                    if (Configs.SOUND_REQUEST.getText().length() > 0) {
                        toChange.playSound(toChange.getLocation(), Sound.valueOf(Configs.SOUND_REQUEST.getText().toUpperCase()), 5.0f, 5.0f);
                    }
                }
                catch (Exception ex) {
                    System.out.println("FRIENDS | INVALID SOUND (" + Configs.SOUND_REQUEST.getText().toUpperCase() + ") ON REQUEST!");
                }
                Requestdata.getData(toChange.getUniqueId()).add(new Requestdata.Request(UUID.fromString(in.readUTF()), in.readUTF(), in.readUTF(), System.currentTimeMillis()), false);
                // %NAME% is replaced with the player's name before comparing, so only an open
                // requests page at the stored index is rebuilt.
                if (this.hasInvOpen(toChange, InventoryBuilder.REQUESTS_INVENTORY.getTitle(toChange, Requests_InventoryListeners.getPage(toChange.getUniqueId()) + 1).replace("%NAME%", toChange.getName()))) {
                    InventoryBuilder.openRequestsInventory(toChange, Requests_InventoryListeners.getPage(toChange.getUniqueId()));
                }
                return;
            }
            if (channel.equals("OPTION")) {
                // Fields: option name, player UUID and new value as decimal text, all read before
                // any lookup.
                String option = in.readUTF();
                UUID uuid = UUID.fromString(in.readUTF());
                int newValue = Integer.parseInt(in.readUTF());
                Options opt = Options.getOptions(uuid);
                if (opt == null) {
                    return;
                }
                if (option == null) {
                    return;
                }
                // Names not listed are ignored.
                switch (option) {
                    case "MSG": {
                        opt.setReceiveMSG(newValue);
                        return;
                    }
                    case "JUMPING": {
                        opt.setAllowJumping(newValue);
                        return;
                    }
                    case "REQUESTS": {
                        opt.setReceiveRequests(newValue);
                        return;
                    }
                    case "OFFLINE": {
                        opt.setOffline(newValue);
                        return;
                    }
                }
                return;
            }
            if (channel.equals("STATUS")) {
                // Fields: owner UUID, friend UUID, then status text; the friend is looked up and
                // updated in one chain with no GUI refresh.
                Frienddata.getData(UUID.fromString(in.readUTF())).getSingle(UUID.fromString(in.readUTF())).setStatus(in.readUTF());
                return;
            }
            if (channel.equals("LEAVE")) {
                // Fields: a player whose party is looked up and whose view is refreshed, then the
                // member who left.
                UUID uuid = UUID.fromString(in.readUTF());
                Player pp = Bukkit.getPlayer(uuid);
                if (Partydata.getData(uuid) == null || pp == null) {
                    return;
                }
                Partydata pdata = Partydata.getData(uuid);
                UUID toRemoveUUID = UUID.fromString(in.readUTF());
                pdata.remove(toRemoveUUID);
                // The leave event fires after the member is removed, with null as its third
                // argument.
                Bukkit.getPluginManager().callEvent(new PlayerLeavePartySpigotEvent(pdata.getParty_id(), toRemoveUUID, null));
                if (this.hasInvOpen(pp, PInventoryBuilder.PARTY_PARTY.getTitle(pp))) {
                    PInventoryBuilder.openPartyInventory(pp, Partydata.getData(uuid));
                }
                return;
            }
            if (channel.equals("PARTYACCEPT_REDIS")) {
                // Fields: a player already in the party, then the new member's UUID and name. The
                // member joins with rank 0 and no join event fires, unlike in PARTYACCEPT.
                UUID inParty = UUID.fromString(in.readUTF());
                Partydata pdata = Partydata.getData(inParty);
                pdata.add(new Partydata.Member(UUID.fromString(in.readUTF()), in.readUTF(), 0, pdata.getParty_id()), false);
                Player toOpen = Bukkit.getPlayer(inParty);
                if (toOpen == null) {
                    return;
                }
                if (this.hasInvOpen(toOpen, PInventoryBuilder.PARTY_PARTY.getTitle(toOpen))) {
                    PInventoryBuilder.openPartyInventory(toOpen, pdata);
                }
                return;
            }
            if (channel.equals("PARTYACCEPT")) {
                // Fields: a party member used to find the party, the joining player, then raw
                // party data. The raw data is read only when no party is cached, and the joining
                // player must be online here.
                UUID inParty = UUID.fromString(in.readUTF());
                Partydata pdata = Partydata.getData(inParty);
                Player toAdd = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (toAdd == null) {
                    return;
                }
                if (pdata == null) {
                    // rawData is "partyId%leaderUuid%member%...%server", with each member as
                    // uuid:name:rank. The loop stops before the last segment, so the server is
                    // never read as a member.
                    String[] rawData = in.readUTF().split("%");
                    // For five %-separated parts, part 0 is the id, part 1 the leader UUID, parts
                    // 2 and 3 are members, and part 4 is the server, which the loop skips.
                    int party_id = Integer.parseInt(rawData[0]);
                    UUID uuid = UUID.fromString(rawData[1]);
                    pdata = new Partydata(party_id, uuid, null, null);
                    for (int i = 2; i < rawData.length - 1; ++i) {
                        String[] membData = rawData[i].split(":");
                        pdata.add(new Partydata.Member(UUID.fromString(membData[0]), membData[1], Integer.parseInt(membData[2]), pdata.getParty_id()), false);
                    }
                }
                // The proxy sends this once per member; the join event fires before the member is
                // added, so listeners still see the party without them.
                if (pdata.getSingle(toAdd.getUniqueId()) == null) {
                    Bukkit.getPluginManager().callEvent(new PlayerJoinPartySpigotEvent(pdata.getParty_id(), toAdd.getUniqueId(), toAdd.getName()));
                    pdata.add(new Partydata.Member(toAdd.getUniqueId(), toAdd.getName(), 0, pdata.getParty_id()), false);
                }
                // The view refresh goes to the member named first in the message, not to the
                // joining player.
                Player toOpen = Bukkit.getPlayer(inParty);
                if (toOpen == null) {
                    return;
                }
                if (this.hasInvOpen(toOpen, PInventoryBuilder.PARTY_PARTY.getTitle(toOpen))) {
                    PInventoryBuilder.openPartyInventory(toOpen, pdata);
                }
                return;
            }
            if (channel.equals("NEWPARTY")) {
                // Fields: the creator's UUID, then the new party id as decimal text; the creator
                // must be online here.
                Player pp = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
                if (pp == null) {
                    return;
                }
                new Partydata(Integer.parseInt(in.readUTF()), pp.getUniqueId(), pp.getName(), null);
                return;
            }
            if (channel.equals("PROMOTE") || channel.equals("DEMOTE")) {
                // Fields: a member whose party is looked up and whose view is refreshed, then the
                // member to promote or demote.
                UUID member = UUID.fromString(in.readUTF());
                Partydata pdata = Partydata.getData(member);
                Player pp = Bukkit.getPlayer(member);
                if (channel.equals("PROMOTE")) {
                    pdata.promote(pdata.getSingle(UUID.fromString(in.readUTF())));
                } else {
                    pdata.demote(pdata.getSingle(UUID.fromString(in.readUTF())));
                }
                if (pp != null && this.hasInvOpen(pp, PInventoryBuilder.PARTY_PARTY.getTitle(pp))) {
                    PInventoryBuilder.openPartyInventory(pp, pdata);
                }
                return;
            }
            if (channel.equals("SETOFFLINE")) {
                // Unlike ONLINE and OFFLINE, the online value comes from the message, and no GUI
                // is refreshed.
                Frienddata.getData(UUID.fromString(in.readUTF())).getSingle(UUID.fromString(in.readUTF())).setOnline(Integer.parseInt(in.readUTF()));
                return;
            }
            if (channel.equals("NICKNAME")) {
                // Fields: owner UUID, friend UUID, then the nickname text.
                Frienddata.getData(UUID.fromString(in.readUTF())).getSingle(UUID.fromString(in.readUTF())).setNickname(in.readUTF());
                return;
            }
            // RELOAD is the last recognised sub-channel; any other name ends here with no effect.
            if (!channel.equals("RELOAD")) return;
            Player reloader = Bukkit.getPlayer(UUID.fromString(in.readUTF()));
            if (reloader == null) return;
            // Reloads this plugin's configs on behalf of the named player, who is then sent two
            // confirmation lines.
            FriendsSpigot.getInstance().reload(reloader);
            reloader.sendMessage(Configs.PREFIX.getText() + " \u00a7aAll configs of Friends were reloaded successfully!");
            reloader.sendMessage(Configs.PREFIX.getText() + " \u00a7aKeep in mind that this only affects everything related to the GUI and messages!");
            return;
        }
        catch (Exception ex) {
            // Malformed numbers, bad UUID text, exhausted fields or exceptions from lookups all
            // end here; the trace is printed and the rest of the message is dropped.
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Returns true only when the open view has a non-null title that equals the given one ignoring
     * case, so the caller must pass a fully built title with placeholders already replaced.
     */
    private boolean hasInvOpen(Player p, String title) {
        if (p.getOpenInventory() != null && p.getOpenInventory().getTitle() != null && p.getOpenInventory().getTitle().equalsIgnoreCase(title)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the player's UUID, then each message string, as UTF fields and sends them on the
     * friends:bungee channel through that player.
     */
    public static void sendData(Player player, String ... message) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(player.getUniqueId().toString());
        for (String msg : message) {
            out.writeUTF(msg);
        }
        player.sendPluginMessage(FriendsSpigot.getInstance(), "friends:bungee", out.toByteArray());
    }
}
