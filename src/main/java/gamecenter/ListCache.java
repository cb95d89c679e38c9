package gamecenter;

import java.util.Vector;

/** The leaderboard page on show: its rows, its leaderboard (null: the default one) and its paging. */
public class ListCache {
	/**
	 * Static, so only one page is held at a time.
	 */
	public static Vector items;
	public static Object leaderboard;
	public static int totalPages, currentPage, pageNumber;
}
