/*
 * Checks that the Redis listeners publish each friend and party event as a colon-separated line
 * whose fields sit where the receiving parser expects them. The publisher is replaced with one
 * that records lines in order. Free text is checked for having its colons masked, so that
 * splitting on ':' keeps it as one field.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.FriendListeners;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.PartyListeners;
import de.ZenreVo.FriendsBungee.Events.*;
import de.ZenreVo.Party.Events.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The strings the proxy publishes for its events carry each field where RedisChannelListener reads
 * it after message.split(":"), and text with ':' survives the mask.
 */
class RedisLayoutTest {

	/**
	 * Two fresh UUIDs serve as players A and B; their string form has no ':' and so never adds
	 * split fields.
	 */
	private static final String A = UUID.randomUUID().toString(), B = UUID.randomUUID().toString();
	/**
	 * JUnit creates a new instance for each test by default, so each test starts with an empty
	 * list.
	 */
	private final List<String> published = new ArrayList<>();
	private final FriendListeners friends = new FriendListeners();
	private final PartyListeners party = new PartyListeners();

	RedisLayoutTest() {
		// Overriding publish records each line instead of sending it to Redis.
		RedisSynchronizer.publisher = new RedisPublisher("127.0.0.1", 6379, "") {
			@Override
			public void publish(String message) {
				published.add(message);
			}
		};
	}

	@Test
	void friendEventsPublishTheFieldsInTheParsersOrder() {
		friends.onRequest(new PlayerSendFriendrequestEvent(A, "Al", B, "hi"));
		friends.onDeny(new PlayerDenyRequestEvent(A, B, "Bo"));
		// The field order differs from the constructor order: this event is built with B first,
		// yet the line starts with A.
		friends.onAccept(new PlayerAcceptRequestEvent(B, A, "Bo", 42L, "lobby", "busy"));
		friends.onRemove(new PlayerRemoveFriendEvent(B, A));
		friends.onOptionChange(new PlayerChangeOptionEvent(UUID.fromString(A), "OFFLINE", "1"));
		friends.onJump(new PlayerJumpEvent(UUID.fromString(B), "Al"));
		// Bo is not published; the line carries B, the receiver's name Al, the masked text, and A
		// last.
		friends.onMSG(new PlayerSendMSGEvent(UUID.fromString(B), "Bo", UUID.fromString(A), "Al", "MSG | Al >> a:b"));
		friends.onChat(new FriendChatMessageSendEvent(UUID.fromString(A), "Al", "@x:y"));
		assertEquals(List.of("REQUEST:" + A + ":Al:" + B + ":hi", "DENY:" + A + ":" + B + ":Bo",
				"ACCEPT:" + A + ":Bo:" + B + ":42:lobby:busy", "REMOVE:" + B + ":" + A, "CHANGE_OPTION:" + A + ":OFFLINE:1",
				"JUMP:" + B + ":Al", "MSG:" + B + ":Al:MSG | Al >> a[$%&&/(]b:" + A, "FRIENDCHAT:" + A + ":Al:@x[$%&&/(]y"), published);
	}

	@Test
	void partyEventsPublishTheFieldsInTheParsersOrder() {
		// Invited B comes before inviter A, followed by the inviter's name, party id 7 and
		// timestamp 99.
		party.onInvite(new PlayerInviteToPartyEvent(UUID.fromString(B), UUID.fromString(A), "Al", 7, 99L));
		party.onAccept(new PlayerJoinPartyEvent(7, UUID.fromString(B), "Bo"));
		party.onDeny(new PlayerInviteDenyEvent(UUID.fromString(A), "Bo"));
		party.onPromote(new PartyPlayerPromoteEvent(7, UUID.fromString(B), "Bo"));
		party.onDemote(new PartyPlayerDemoteEvent(7, UUID.fromString(B), "Bo"));
		party.onLeave(new PlayerLeavePartyEvent(7, UUID.fromString(B), "Bo"));
		// The chat prefix stays in the published text; only the colon is masked.
		party.onChat(new PartyChatMessageSendEvent(7, UUID.fromString(A), "Al", "#x:y"));
		party.onChange(new PartyChangeServerEvent(7, "game"));
		assertEquals(List.of("INVITE:" + B + ":" + A + ":Al:7:99", "JOINPARTY:7:" + B + ":Bo", "PDENY:" + A + ":Bo",
				"PROMOTE:7:" + B + ":Bo", "DEMOTE:7:" + B + ":Bo", "LEAVE:7:" + B + ":Bo", "PARTYCHAT:7:" + A + ":Al:#x[$%&&/(]y",
				"PCHANGE:7:game"), published);
	}

	@Test
	void maskedTextComesBackWhole() {
		// The text holds two colons and spaces around them.
		friends.onChat(new FriendChatMessageSendEvent(UUID.fromString(A), "Al", "@a: b :c"));
		String[] msg = published.get(0).split(":");
		// Four fields (FRIENDCHAT, A, Al, the text) show that no raw ':' is left in the published
		// text.
		assertEquals(4, msg.length);
		assertEquals("@a: b :c", msg[3].replace("[$%&&/(]", ":"));
	}
}
