package com.emag.open;

import challenge.ChallengeScreen;
import gamecenter.GameCenterCanvas;

import javax.microedition.midlet.MIDlet;

/** The game's door to the game center (游戏圈圈). */
public final class GameCenter {
	/** Opens the game center over the game; 返回游戏 puts the game's screen back. */
	public static void start(MIDlet midlet) {
		// Sets the application keys before every call into the game center.
		keys();
		GameCenterCanvas.openMainPage(midlet, ChallengeScreen.getInstance());
	}

	/** Uploads a score to the game's leaderboard on a thread of its own, registering the player first if needed. */
	public static void uploadScore(final int score) {
		// Runs on its own thread, so the caller does not wait for registration and upload.
		new Thread() {
			public void run() {
				keys();
				// Registers only when there is no current user.
				if (!isRegistered())
					GameCenterCanvas.autoRegister();
				GameCenterCanvas.uploadScore(score, "1");
			}
		}.start();
	}

	public static boolean isRegistered() {
		return GameCenterCanvas.currentUser != null;
	}

	// the game's application id and keys at the game center
	private static void keys() {
		GameCenterCanvas.setApplicationKeys(1001, "kart", "kart-secret");
	}
}
