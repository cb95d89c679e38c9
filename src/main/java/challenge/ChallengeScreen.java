package challenge;

import com.emag.open.ChallengeBack;
import gamecenter.GameCenterCanvas;

/** The game's side of a game-center challenge: the game's menu closes it, dropping a challenge taken up. */
public final class ChallengeScreen implements ChallengeBack {
	/**
	 * One shared instance; close clears the challenger id that the game center keeps.
	 */
	private static final ChallengeScreen instance = new ChallengeScreen();

	public static ChallengeScreen getInstance() {
		return instance;
	}

	public void close() {
		GameCenterCanvas.clearChallengerId();
	}
}
