package gamecenter;

/** A game in the game center's lists. */
public class GameInfo {
	/**
	 * All fields are strings, userNum included.
	 */
	public String productName, gameImgUrl, userNum, gameDetailsUrl;
}
