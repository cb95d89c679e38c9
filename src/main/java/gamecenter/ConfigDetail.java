package gamecenter;

/** One setting of the player's account. */
public class ConfigDetail {
	/**
	 * A configValue of "1" shows 开; any other value, null included, shows 关.
	 */
	public String configId, configName, configValue;
}
