package gamecenter;

/**
 * Screen state of the game center: the loop moves to nextScreenId when it differs from screenId,
 * restarting loadTicks, which then counts the frames spent on that screen.
 */
public abstract class GameCanvasBase implements GameEventListener {
	public static int frameTicks;
	/**
	 * The loop sleeps frameDelay * 5 ms, so 10 gives 50 ms frames, about 20 a second.
	 */
	public static int frameDelay = 10;
	public int width, height;
	public int screenId = -1, nextScreenId;
	public int loadTicks;
}
