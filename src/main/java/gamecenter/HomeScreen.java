package gamecenter;

/** 我的资料: the player's nickname (select to change it) and the settings. */
public class HomeScreen extends ListScreen {
	public HomeScreen() {
		super("我的资料", 7);
		// The first row is currentUser; when it is a PlayerInfo it shows as 昵称.
		addItem(GameCenterCanvas.currentUser);
		addItem("设置");
	}
}
