/*
 * Holds every chat message the proxy side sends, each constant naming its path in the messages
 * file. loadAll reads them all in one pass, inserting the prefix and turning & colour codes into
 * section signs, and getMessage hands back the stored text. Callers fill the remaining
 * placeholders themselves with String.replace, such as %NAME% or %USAGE%, so the text in the file
 * decides which of those appear. A reload replaces each string in place, so code holding the enum
 * sees the new text at once.
 */
package de.ZenreVo.FriendsBungee.Utilities;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

public enum Messages {
	
	// System
	NO_PERMISSIONS("Messages.NoPermissions"),
	/**
	 * Sent by /friends and the message aliases while the player's cached data is still being
	 * fetched.
	 */
	DATA_NOT_READY("Messages.DataNotReady"),
	PLAYER_DOES_NOT_EXIST("Messages.PlayerDoesNotExist"),
	JOIN_MESSAGE("Messages.JoinMessage"),
	QUIT_MESSAGE("Messages.QuitMessage"),
	NOTIFY_REQUESTS_JOIN_MSG("Messages.NotifyAboutRequestsOnJoin"),
	NOTIFY_SERVER_CHANGE("Messages.NotifyAboutServerChange"),
	FRIENDCHAT_FORMAT("Messages.Friendchat.Format"),
	FRIENDCHAT_ABUSIVE_PHRASE("Messages.Friendchat.AbusivePhrase"),
	CLICKABLE_ACCEPT_BUTTON("Messages.ClickableRequest.AcceptButton"),
	CLICKABLE_ACCEPT_HOVER("Messages.ClickableRequest.AcceptHover"),
	CLICKABLE_DENY_BUTTON("Messages.ClickableRequest.DenyButton"),
	CLICKABLE_DENY_HOVER("Messages.ClickableRequest.DenyHover"),
	
	// Commands
	CMD_WRONG_USAGE("Messages.Commands.WrongUsage"),
	/**
	 * Besides unknown sub-commands, this also answers an empty /friends when the GUI option is
	 * off.
	 */
	CMD_UNKNOWN_COMMAND("Messages.Commands.UnknownCommand"),
	CMD_OPT_COOLDOWN("Messages.Commands.OptionsCooldown"),
	CMD_ADD_SEND_SELF("Messages.Commands.AddCommand.SendSelf"),
	CMD_ADD_ALREADY_FRIENDS("Messages.Commands.AddCommand.AlreadyFriends"),
	CMD_ADD_ALREADY_REQUESTED("Messages.Commands.AddCommand.AlreadyRequested"),
	CMD_ADD_LIMIT_REACHED("Messages.Commands.AddCommand.LimitReached"),
	CMD_ADD_ADDED_LIMIT_REACHED("Messages.Commands.AddCommand.ToAddLimitReached"),
	CMD_ADD_MESSAGE_CHAR_LIMIT("Messages.Commands.AddCommand.MessageCharLimit"),
	CMD_ADD_NO_REQUEST_WANTED("Messages.Commands.AddCommand.NoRequestWanted"),
	CMD_ADD_RECEIVE_REQUEST("Messages.Commands.AddCommand.ReceiveRequest"),
	CMD_ADD_RECEIVE_REQUEST_MESSAGE("Messages.Commands.AddCommand.ReceiveRequestMessage"),
	CMD_ADD_REQUEST_SEND("Messages.Commands.AddCommand.RequestSend"),
	CMD_ADD_REQUEST_MESSAGE_SEND("Messages.Commands.AddCommand.RequestMessageSend"),
	CMD_ACCEPT_NO_REQUEST("Messages.Commands.AcceptCommand.NoRequest"),
	CMD_ACCEPT_LIMIT_REACHED("Messages.Commands.AcceptCommand.LimitReached"),
	CMD_ACCEPT_ACCEPTED_LIMIT("Messages.Commands.AcceptCommand.ToAcceptLimitReached"),
	CMD_ACCEPT_NEW_FRIEND("Messages.Commands.AcceptCommand.NewFriend"),
	CMD_ACCEPTALL("Messages.Commands.AcceptAllCommand.Accepted"),
	CMD_ACCEPTALL_LIMIT("Messages.Commands.AcceptAllLimit"),
	CMD_DENY_NO_REQUEST("Messages.Commands.DenyCommand.NoRequest"),
	CMD_DENY_DENIED("Messages.Commands.DenyCommand.Denied"),
	/**
	 * Goes to the requester, only when they are online, with the denier's name in %NAME%.
	 */
	CMD_DENY_DENIED_REQUEST("Messages.Commands.DenyCommand.DeniedRequest"),
	/**
	 * %REQUESTS_COUNT% is filled by DenyAll_Command with the number of requests it walked, 0
	 * included.
	 */
	CMD_DENYALL("Messages.Commands.DenyAllCommand.Denied"),
	CMD_REMOVE_NO_FRIENDS("Messages.Commands.RemoveCommand.NoFriends"),
	CMD_REMOVE_FRIEND_REMOVED("Messages.Commands.RemoveCommand.FriendRemoved"),
	/**
	 * For these four, %NAME% is the name as the jumper typed it, not the cached spelling.
	 */
	CMD_JUMP_NOFRIENDS("Messages.Commands.JumpCommand.NoFriends"),
	CMD_JUMP_OFFLINE("Messages.Commands.JumpCommand.Offline"),
	CMD_JUMP_SAME_SERVER("Messages.Commands.JumpCommand.SameServer"),
	CMD_JUMP_NOT_ALLOWED("Messages.Commands.JumpCommand.NotAllowed"),
	CMD_JUMP_JUMP("Messages.Commands.JumpCommand.Jump"),
	/**
	 * Sent by Jump_Command only when Redis sync is off.
	 */
	CMD_JUMP_JUMPTOYOU("Messages.Commands.JumpCommand.JumpToYou"),
	/**
	 * Button labels and hover texts for the TPA request; the hovers get the jumper's name in
	 * %NAME%.
	 */
	CMD_JUMP_TPA_ACCEPT_BUTTON("Messages.Commands.JumpCommand.TPA.AcceptButton"),
	CMD_JUMP_TPA_ACCEPT_HOVER("Messages.Commands.JumpCommand.TPA.AcceptHover"),
	CMD_JUMP_TPA_DENY_BUTTON("Messages.Commands.JumpCommand.TPA.DenyButton"),
	CMD_JUMP_TPA_DENY_HOVER("Messages.Commands.JumpCommand.TPA.DenyHover"),
	CMD_JUMP_TPA_REQUEST_SENT("Messages.Commands.JumpCommand.TPA.RequestSent"),
	/**
	 * Covers an offline jumper, no request, an expired request and one already answered.
	 */
	CMD_JUMP_TPA_NO_TPA("Messages.Commands.JumpCommand.TPA.NoTPA"),
	CMD_JUMP_TPA_DENY_TPA("Messages.Commands.JumpCommand.TPA.DenyTPA"),
	CMD_JUMP_TPA_TPA_DENIED("Messages.Commands.JumpCommand.TPA.TPADenied"),
	/**
	 * Sent while the jumper's earlier request to the same player is still within the timeout.
	 */
	CMD_JUMP_TPA_ALREADY_REQUESTED("Messages.Commands.JumpCommand.TPA.AlreadyRequested"),
	CMD_MSG_SEND_SELF("Messages.Commands.MSGCommand.SendSelf"),
	CMD_MSG_OFFLINE("Messages.Commands.MSGCommand.Offline"),
	CMD_MSG_NOFRIENDS("Messages.Commands.MSGCommand.NoFriends"),
	CMD_MSG_NOMSG("Messages.Commands.MSGCommand.NoMSG"),
	CMD_MSG_MSG("Messages.Commands.MSGCommand.MSG"),
	CMD_MSG_ABUSIVE_PHRASE("Messages.Commands.MSGCommand.AbusivePhrase"),
	/**
	 * Sent by a reply alias when the player has no last partner to answer.
	 */
	CMD_REPLY_NO_REPLY("Messages.Commands.ReplyCommand.NoReply"),
	CMD_NICKNAME_NOFRIENDS("Messages.Commands.NicknameCommand.NoFriends"),
	CMD_NICKNAME_NICK_LENGTH("Messages.Commands.NicknameCommand.NickLength"),
	CMD_NICKNAME_ABUSIVE_PHRASE("Messages.Commands.NicknameCommand.AbusivePhrase"),
	CMD_NICKNAME_SET_NICK("Messages.Commands.NicknameCommand.SetNick"),
	CMD_INFO_NO_FRIENDS("Messages.Commands.InfoCommand.NoFriends"),
	CMD_OPT_JUMP_ENABLE("Messages.Commands.OptionsJumpingCommand.Enable"),
	CMD_OPT_JUMP_DISABLE("Messages.Commands.OptionsJumpingCommand.Disable"),
	CMD_OPT_JUMP_FAVORITES("Messages.Commands.OptionsJumpingCommand.OnlyFavorites"),
	CMD_OPT_MESSAGES_ENABLE("Messages.Commands.OptionsMessagesCommand.Enable"),
	CMD_OPT_MESSAGES_DISABLE("Messages.Commands.OptionsMessagesCommand.Disable"),
	CMD_OPT_MESSAGES_FAVORITES("Messages.Commands.OptionsMessagesCommand.OnlyFavorites"),
	CMD_OPT_OFFLINE_ENABLE("Messages.Commands.OptionsOfflinemodeCommand.Enable"),
	CMD_OPT_OFFLINE_DISABLE("Messages.Commands.OptionsOfflinemodeCommand.Disable"),
	CMD_OPT_OFFLINE_VANISHED("Messages.Commands.OptionsOfflinemodeCommand.InVanish"),
	CMD_OPT_REQUEST_ENABLE("Messages.Commands.OptionsRequestsCommand.Enable"),
	CMD_OPT_REQUEST_DISABLE("Messages.Commands.OptionsRequestsCommand.Disable"),
	CMD_SPYCHAT_ENTER("Messages.Commands.SpyChat.Enter"),
	CMD_SPYCHAT_LEAVE("Messages.Commands.SpyChat.Leave"),
	CMD_SPYCHAT_FORMAT_FRIENDCHAT("Messages.Commands.SpyChat.Format.Friendchat"),
	CMD_SPYCHAT_FORMAT_PRIVATE("Messages.Commands.SpyChat.Format.PrivateMessage");
	
	private String path;
	/**
	 * Replaced as a whole on each load; callers work on the new strings that replace returns, so
	 * the stored text is never changed by them.
	 */
	private String message;
	
	Messages(String path) {
		this.path = path;
	}
	
	private void loadMessage(Configuration cfg, String prefix) {
		// The prefix goes in before colour translation, as on the Spigot side. A path missing from
		// the file gives an empty message.
		message = ChatColor.translateAlternateColorCodes('&', cfg.getString(path).replace("%PREFIX%", prefix));
	}
	
	/**
	 * Null until loadAll has run.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Overwrites every constant's message from the cached messages file, so a repeat call reloads
	 * them all.
	 */
	public static void loadAll(String prefix) {
		// Reads the cached Configuration, not the disk, so FileManager must have loaded the
		// messages file first.
		Configuration cfg = FileManager.MESSAGES.getConfig();
		for (Messages msg : values()) {
			msg.loadMessage(cfg, prefix);
		}
	}
	
}
