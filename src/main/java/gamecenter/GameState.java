package gamecenter;

/** One line of the players' news (动态). */
public class GameState {
	/**
	 * ListScreen shows this message as the row text.
	 */
	public String message;
}
