package gamecenter;

/** A challenge (擂台) between players. */
public class ChallengerInfo {
	/**
	 * ListScreen shows a challenge by its content alone.
	 */
	public String status, message, challengerId, content, challengerUid, leaderboardId;
	public int challengerType;
}
