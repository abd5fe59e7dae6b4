/*
 * Checks InventoryBuilder's zero-based paging and the four FriendSorting comparators on plain
 * Friend objects, without a server.
 */
package de.ZenreVo.FriendsSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ZenreVo.Friends.Caching.Frienddata.Friend;
import de.ZenreVo.FriendsSpigot.Utilities.FriendSorting;
import de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * Rules the menus rest on: pages and the four sortings.
 */
class MenuRulesTest {

	@Test
	void pagesHoldPerPageEntriesAndTheLastPageTheRest() {
		// Pages are zero-based: 0 or 45 entries at 45 per page end on page 0, while 46 spill onto
		// page 1, which then holds only the 46th entry; page 2 is empty.
		assertEquals(0, InventoryBuilder.getLastPage(0, 45));
		assertEquals(0, InventoryBuilder.getLastPage(45, 45));
		assertEquals(1, InventoryBuilder.getLastPage(46, 45));
		List<Integer> entries = IntStream.range(0, 46).boxed().collect(Collectors.toList());
		assertEquals(45, InventoryBuilder.getPage(entries, 0, 45).size());
		assertEquals(List.of(45), InventoryBuilder.getPage(entries, 1, 45));
		assertEquals(List.of(), InventoryBuilder.getPage(entries, 2, 45));
	}

	@Test
	void sortingsPutOnlineFavouritesOldestOrNamesFirst() {
		Friend.isBungeeCache = true;
		Friend zoe = new Friend(UUID.randomUUID(), 3, "Zoe", "", 0, 1, 0, "lobby", "", 1);
		Friend adam = new Friend(UUID.randomUUID(), 2, "Adam", "", 1, 0, 0, "", "", 1);
		Friend mia = new Friend(UUID.randomUUID(), 1, "Mia", "Bee", 0, 0, 0, "", "", 1);
		// Each sorting gets a different input order, so the result cannot simply echo the input.
		// Sorting 0 puts Zoe, the only one with a server, first; sorting 1 puts Adam, the only one
		// with a 1 in the fifth argument, first; sorting 2 orders by the second argument ascending
		// (Mia 1, Adam 2, Zoe 3).
		assertEquals(List.of("Zoe", "Adam", "Mia"), sorted(0, adam, mia, zoe));
		assertEquals(List.of("Adam", "Mia", "Zoe"), sorted(1, mia, zoe, adam));
		assertEquals(List.of("Mia", "Adam", "Zoe"), sorted(2, zoe, adam, mia));
		// Alphabetical goes by nickname ("Bee"), then name.
		assertEquals(List.of("Adam", "Mia", "Zoe"), sorted(3, zoe, mia, adam));
	}

	private static List<String> sorted(int sorting, Friend... friends) {
		List<Friend> list = new ArrayList<>(List.of(friends));
		list.sort(new FriendSorting(sorting).getComparator());
		return list.stream().map(Friend::getName).collect(Collectors.toList());
	}

}
