package gamecenter;

/** What to do with the chosen friend. */
public class MenuScreen extends ListScreen {
	static PlayerInfo friend;

	public MenuScreen() {
		// friend must be set before this screen is built, since its name is the title.
		super(friend.name, 16);
		addItem("发消息");
		addItem("删除好友");
	}
}
