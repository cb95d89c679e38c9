package gamecenter;

import java.util.Vector;

/** The game's leaderboards when it has several. */
public class LeaderboardCache {
	/**
	 * Static, so all screens share one list.
	 */
	public static Vector items;
}
