/*
 * Holds the party texts of messages_bungee.yml. loadAll must run before any getMessage call: it
 * reads each constant's key, inserts the given prefix and translates & colour codes. After that,
 * callers fill the remaining placeholders themselves with replace.
 */
package de.ZenreVo.Party.Utilities;

import de.ZenreVo.FriendsBungee.Utilities.FileManager;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

/**
 * Each constant maps one key under PartyMessages to its loaded text.
 */
public enum PMessages {

	// System
	NO_PARTY("PartyMessages.NoParty"),
	NOT_LEADER("PartyMessages.NotLeader"),
	/**
	 * Carries %NAME%, which LeaderChecks fills with the name that was looked up.
	 */
	NOT_IN_PARTY("PartyMessages.NotInParty"),
	PLAYER_OFFLINE("PartyMessages.PlayerOffline"),
	/**
	 * Carries %NAME% for the sender and %MESSAGE% for the prefix-stripped text.
	 */
	CHAT_MESSAGE("PartyMessages.Chat.Format"),
	SWITCH_SERVER_BLOCKED("PartyMessages.SwitchServer.Blocked"),
	SWTICH_SERVER_SWITCH("PartyMessages.SwitchServer.Switch"),

	// Commands
	CMD_INVITE_SELF("PartyMessages.Commands.InviteCommand.InviteSelf"),
	CMD_INVITE_OFFLINEMODE("PartyMessages.Commands.InviteCommand.Offlinemode"),
	CMD_INVITE_NO_INVITES("PartyMessages.Commands.InviteCommand.NoInvites"),
	CMD_INVITE_IN_PARTY("PartyMessages.Commands.InviteCommand.InParty"),
	CMD_INVITE_LIMIT_REACHED("PartyMessages.Commands.InviteCommand.LimitReached"),
	CMD_INVITE_SENT("PartyMessages.Commands.InviteCommand.Sent"),
	CMD_INVITE_RECEIVED("PartyMessages.Commands.InviteCommand.Received"),
	CMD_ACCEPT_OFFLINEMODE("PartyMessages.Commands.AcceptCommand.Offlinemode"),
	CMD_ACCEPT_NO_INVITE("PartyMessages.Commands.AcceptCommand.NoInvite"),
	CMD_ACCEPT_IN_PARTY("PartyMessages.Commands.AcceptCommand.InParty"),
	CMD_ACCEPT_JOINED("PartyMessages.Commands.AcceptCommand.Joined"),
	CMD_ACCEPT_NEW_MEMBER("PartyMessages.Commands.AcceptCommand.NewMember"),
	CMD_DENY_DENY("PartyMessages.Commands.DenyCommand.Deny"),
	CMD_DENY_DENIED("PartyMessages.Commands.DenyCommand.Denied"),
	CMD_KICK_KICK_SELF("PartyMessages.Commands.KickCommand.KickSelf"),
	CMD_KICK_KICKED("PartyMessages.Commands.KickCommand.Kicked"),
	/**
	 * PROMOTED goes to the other members and NEW_LEADER to the promoted one; both use %NAME% for
	 * the new leader.
	 */
	CMD_PROMOTE_PROMOTED("PartyMessages.Commands.PromoteCommand.Promoted"),
	CMD_PROMOTE_NEW_LEADER("PartyMessages.Commands.PromoteCommand.NewLeader"),
	CMD_DEMOTE_ALONE("PartyMessages.Commands.DemoteCommand.Alone"),
	CMD_DEMOTE_DEMOTED("PartyMessages.Commands.DemoteCommand.Demoted"),
	CMD_DEMOTE_NEW_MEMBER("PartyMessages.Commands.DemoteCommand.NewMember"),
	/**
	 * %SERVER% is the party's server and %MEMBERS% the joined list of member texts.
	 */
	CMD_LIST_LIST("PartyMessages.Commands.ListCommand.List"),
	CMD_LIST_LEADER("PartyMessages.Commands.ListCommand.Leader"),
	CMD_LIST_MEMBER("PartyMessages.Commands.ListCommand.Member"),
	CMD_LEAVE_LEAVE("PartyMessages.Commands.LeaveCommand.Leave"),
	CMD_LEAVE_LEFT("PartyMessages.Commands.LeaveCommand.Left"),
	/**
	 * Sent only to the last member when a leave shrinks a party to one.
	 */
	CMD_LEAVE_DISBANDED("PartyMessages.Commands.LeaveCommand.Disbanded"),
	CMD_JOIN_NO_PARTY("PartyMessages.Commands.JoinCommand.NoParty"),
	CMD_JOIN_SAME_SERVER("PartyMessages.Commands.JoinCommand.SameServer"),
	CMD_JOIN_JOIN("PartyMessages.Commands.JoinCommand.Join");

	/**
	 * The key read from the messages file; message holds its loaded text.
	 */
	private String path;
	private String message;

	PMessages(String path) {
		this.path = path;
	}

	/**
	 * With prefix "&6P " and the text "%PREFIX%&cNo", the result is "§6P §cNo", because replacing
	 * comes first and translating second.
	 */
	private void loadMessage(Configuration cfg, String prefix) {
		// The prefix goes in before colour translation, so & codes inside it are coloured too.
		message = ChatColor.translateAlternateColorCodes('&', cfg.getString(path).replace("%PREFIX%", prefix));
	}

	/**
	 * Null until loadAll has run.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Reads the PartyMessages keys of the messages_bungee.yml that FileManager loaded last.
	 */
	public static void loadAll(String prefix) {
		// Calling this again reloads every constant from the current file with the new prefix.
		for (PMessages msg : PMessages.values()) {
			msg.loadMessage(FileManager.MESSAGES.getConfig(), prefix);
		}
	}

}
