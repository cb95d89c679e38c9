package gamecenter;

/** A player as the game center's server lists it (leaderboards, friends, challenges, the user). */
public class PlayerInfo {
	public String uid, ub, name, feint, profilePictureUrl, province, city, mood, completeDate, achievementNum;
	/**
	 * Unlike the text fields, these are 0 until set.
	 */
	public int rank, score;
}
