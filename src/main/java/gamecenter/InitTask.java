package gamecenter;

import com.emag.open.GameCenter;

/** openMainPage's loading: registers the player, reads the enabled modules and builds the module list (mainPage). */
public class InitTask extends Thread {
	private final GameCenterCanvas owner;

	public InitTask(GameCenterCanvas owner) {
		this.owner = owner;
	}

	public void run() {
		GameCenterCanvas.autoRegister();
		// If registration failed, loading is hidden and mainPage stays unset.
		if (!GameCenter.isRegistered()) {
			GameCenterCanvas.hideLoading();
			return;
		}
		GameCenterCanvas.loadModulesEnabled();
		ListScreen list = new ListScreen("游戏圈圈", 0);
		// Modules 0..7 except 4, which has a blank name. Module 0 is stored as 11 and still
		// labelled 排行榜.
		for (int m = 0; m < 8; m++)
			if (m != 4 && GameCenterCanvas.modulesEnabled[m])
				list.addItem(new Integer(m == 0 ? 11 : m));
		owner.mainPage = list;
	}
}
