/*
 * Chooses a comparator for ordering friends from a numeric sort setting: 1 puts favorites first, 2
 * puts the oldest friendship first, 3 sorts by name ignoring case, and any other value puts online
 * friends first.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.Friends.Caching.Frienddata;

import java.util.Comparator;

public class FriendSorting {

	private int sorting;

	private static abstract class FriendComparator implements Comparator<Frienddata.Friend> {
	}

	public static class Alphabetic extends FriendComparator {

		@Override
		public int compare(Frienddata.Friend f1, Frienddata.Friend f2) {
			// Lowercasing both names makes "alex" sort before "Bob" regardless of case.
			return f1.getNickname().toLowerCase().compareTo(f2.getNickname().toLowerCase());
		}
	}

	public static class FavoritesFirst extends FriendComparator {

		@Override
		public int compare(Frienddata.Friend f1, Frienddata.Friend f2) {
			// Negating reverses the order, so higher favorite values come first, e.g. 1 before 0.
			return Integer.compare(f1.getFavorite(), f2.getFavorite()) * -1;
		}
	}

	public static class LongestFriendship extends FriendComparator {

		@Override
		public int compare(Frienddata.Friend f1, Frienddata.Friend f2) {
			// Earlier timestamps sort first.
			return Long.compare(f1.getTimestamp(), f2.getTimestamp());
		}
	}

	public static class OnlineOffline extends FriendComparator {

		@Override
		public int compare(Frienddata.Friend f1, Frienddata.Friend f2) {
			// Same reversal: higher online values sort ahead, e.g. 1 before 0.
			return Integer.compare(f1.getOnline(), f2.getOnline()) * -1;
		}
	}

	public FriendSorting(int sorting) {
		this.sorting = sorting;
	}

	public FriendComparator getComparator() {
		switch (sorting) {
		case 1:
			return new FavoritesFirst();
		case 2:
			return new LongestFriendship();
		case 3:
			return new Alphabetic();
		default:
			return new OnlineOffline();
		}
	}

}
