/*
 * Maps each lowercase subcommand word to the constructor of the same-named class in the
 * SubCommands package, found by reflection; building an instance is what runs the command. loadAll
 * must run before get or perform, since until then the shared map is empty and each constant's
 * construct is null.
 */
package de.ZenreVo.Party.Commands;

import de.ZenreVo.FriendsBungee.FriendsBungee;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Set;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public enum SubCommandSerializer {

	INVITE_COMMAND("invite", "Invite_Command"),
	DENY_COMMAND("deny", "Deny_Command"),
	ACCEPT_COMMAND("accept", "Accept_Command"),
	DEMOTE_COMMAND("demote", "Demote_Command"),
	PROMOTE_COMMAND("promote", "Promote_Command"),
	LIST_COMMAND("list", "List_Command"),
	LEAVE_COMMAND("leave", "Leave_Command"),
	KICK_COMMAND("kick", "Kick_Command"),
	JOIN_COMMAND("join", "Join_Command");
	
	private String identifier;
	private String className;
	private Class<?> clazz;
	private Constructor<?> construct;
	/**
	 * Static map shared by all constants, keyed by lowercase identifier and filled only through
	 * load.
	 */
	private static HashMap<String, Constructor<?>> sub_commands = new HashMap<>();
	
	SubCommandSerializer(String identifier, String className) {
		this.identifier = identifier;
		this.className = className;
	}
	
	private void load() {
		try {
			this.clazz = Class.forName("de.ZenreVo.Party.Commands.SubCommands." + className);
			this.construct = clazz.getConstructor(FriendsBungee.class, ProxiedPlayer.class, String[].class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The put runs even after a failed lookup, so the word is still listed by getSubCommands
		// while its value is whatever construct then holds.
		sub_commands.put(identifier, construct);
	}
	
	public void perform(FriendsBungee friends, ProxiedPlayer p, String[] args) {
		try {
			// The singleton, not the friends parameter, goes to the constructor; the command does
			// its work inside that constructor and the new object is dropped.
			construct.newInstance(FriendsBungee.getInstance(), p, args);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public String getClassName() {
		return className;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}
	
	public Constructor<?> getConstruct() {
		return construct;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public static void loadAll() {
		for(SubCommandSerializer scs : SubCommandSerializer.values()) {
			scs.load();
		}
	}
	
	public static Constructor<?> get(String identifier) {
		// Lookup lowercases first, so "Invite" and "INVITE" both find the "invite" entry; an
		// unknown word gives null.
		return sub_commands.containsKey(identifier.toLowerCase()) ? sub_commands.get(identifier.toLowerCase()) : null;
	}
	
	public static Set<String> getSubCommands() {
		return sub_commands.keySet();
	}
	
}
