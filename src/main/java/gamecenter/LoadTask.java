package gamecenter;

import com.emag.open.GameCenter;

/** openHomePage's loading: registers the player and builds the player's home (homePage). */
public class LoadTask extends Thread {
	private final GameCenterCanvas owner;

	public LoadTask(GameCenterCanvas owner) {
		this.owner = owner;
	}

	public void run() {
		// Registration runs first; the home page is built only for a registered player, otherwise
		// the loading screen is simply taken down.
		GameCenterCanvas.autoRegister();
		if (GameCenter.isRegistered())
			owner.homePage = new HomeScreen();
		else
			GameCenterCanvas.hideLoading();
	}
}
