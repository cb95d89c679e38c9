package gamecenter;

/** One achievement of the game and whether the player has it. */
public class AchievementInfo {
	public String title, description, unlockDate;
	public int feint;
	/**
	 * Chooses between 已达成 and 未达成 in ListScreen.
	 */
	public boolean isUnlocked;
}
