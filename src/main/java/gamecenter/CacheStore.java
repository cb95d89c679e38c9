package gamecenter;

/** Image caches cleared when the game center opens. */
public class CacheStore {
	/**
	 * Static, so all screens share one cache each.
	 */
	public static Object iconCache, imageCache;
}
