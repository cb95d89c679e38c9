package gamecenter;

/** One leaderboard of the game. */
public class LeaderboardInfo {
	/**
	 * title is the row text in ListScreen.
	 */
	public String leaderboardId, parent, title, type;
}
