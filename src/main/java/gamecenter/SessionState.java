package gamecenter;

/** Session data cleared when the game center opens. */
public class SessionState {
	/**
	 * Static, so the values outlive every screen until cleared.
	 */
	public static Object entries, summary, count;
}
