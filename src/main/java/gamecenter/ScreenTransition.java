/*
 * Each instance is a one-shot worker: the constructor starts it, and run shows the loading
 * indicator, builds the list for the screen id from server fetches and makes it the root screen,
 * then hides the indicator. select, back and turnPage act for the lists: they record the next
 * screen in GameCenterCanvas.instance.nextScreenId, call the server, or start another transition.
 * They share the static challenge and ListCache state with open, so screen 32 needs a challenge
 * picked on screen 2, and screen 12 reads the board and page that screen 11 or turnPage left in
 * ListCache.
 */
package gamecenter;

import java.util.Vector;

/**
 * Opens screen id: fetches its rows on its own thread and makes them the root list.
 * Also what the lists do when a row is picked, when going back and when turning a leaderboard page.
 */
public class ScreenTransition extends Thread {
	static final int PAGE = 10;
	/** The challenge whose standings screen 32 shows. */
	static ChallengerInfo challenge;
	private final int id;

	public ScreenTransition(GameCenterCanvas owner, byte id) {
		this.id = id;
		// The thread starts here, so creating the object is enough to open the screen.
		start();
	}

	public void run() {
		GameCenterCanvas.showLoading();
		try {
			// A null list leaves the current root screen in place. Any exception from the fetches
			// shows the network failure dialog instead, and the indicator is hidden either way.
			ListScreen list = open(id);
			if (list != null)
				GameCenterCanvas.setRootScreen(list);
		} catch (Exception e) {
			GameCenterCanvas.showDialog("网络连接失败");
		}
		GameCenterCanvas.hideLoading();
	}

	private static ListScreen open(int id) {
		ListScreen list;
		Vector v;
		switch (id) {
		case 1:
			list = new ListScreen("成就", id);
			v = GameCenterCanvas.getAchievementList();
			break;
		case 2:
			list = new ListScreen("挑战", id);
			String[] s = GameCenterCanvas.getUserChallenger();
			// The first row is a summary made from the three strings: wins, losses and win rate.
			list.addItem("胜" + s[0] + " 负" + s[1] + " 胜率" + s[2]);
			v = GameCenterCanvas.getChallengerArenaList(1, PAGE);
			break;
		case 3:
			list = new ListScreen("好友", id);
			list.addItem("查找玩家");
			list.addItem("好友申请");
			v = GameCenterCanvas.getFriendList(1, PAGE);
			break;
		case 5:
			list = new ListScreen("消息", id);
			v = GameCenterCanvas.getMessageList(1, PAGE);
			break;
		case 6:
			list = new ListScreen("逛逛", id);
			v = GameCenterCanvas.getMovementList(1, PAGE);
			break;
		case 7:
			return new HomeScreen();
		case 8:
			list = new ListScreen("查找结果", id);
			v = GameCenterCanvas.findPlayers(EditScreen.query, null, 1, PAGE);
			break;
		case 11:
			ListCache.leaderboard = null;
			GameCenterCanvas.getLeaderboardType();
			if (!GameCenterCanvas.isGameLeaderboardList)
				return null; // one leaderboard: its page is cached and screen 12 comes next
			list = new ListScreen("排行榜", id);
			v = LeaderboardCache.items;
			break;
		case 12:
			// A page is fetched only when nothing is cached or a different page was asked for. The
			// server's page number then becomes both currentPage and pageNumber, so reopening
			// reuses the cache. With no board chosen, the game's own high scores are read. E.g. on
			// page 2 of 5, turnPage(1) sets pageNumber to 3, which differs from 2 and forces a
			// fetch.
			if (ListCache.items == null || ListCache.pageNumber != ListCache.currentPage) {
				LeaderboardInfo board = (LeaderboardInfo) ListCache.leaderboard;
				ListCache.items = board == null ? GameCenterCanvas.getHighScores(ListCache.pageNumber, PAGE)
						: GameCenterCanvas.getLeaderboardHighScores(board.leaderboardId, board.type, ListCache.pageNumber, PAGE);
				ListCache.totalPages = GameCenterCanvas.totalPages;
				ListCache.currentPage = ListCache.pageNumber = GameCenterCanvas.currentPage;
			}
			// The title shows the page, e.g. 排行榜 3/5.
			list = new ListScreen("排行榜 " + ListCache.currentPage + "/" + ListCache.totalPages, id);
			v = ListCache.items;
			break;
		case 32:
			list = new ListScreen("挑战战况", id);
			v = GameCenterCanvas.getChallengerSituationList(1, PAGE, challenge.challengerId);
			break;
		case 53:
			list = new ListScreen("好友申请", id);
			v = GameCenterCanvas.getFriendApplyList(1, PAGE);
			break;
		case 111:
			list = new ListScreen("设置", id);
			v = GameCenterCanvas.getSettingList();
			break;
		default:
			return null;
		}
		// Fetched rows come after any fixed rows added above.
		for (int i = 0; i < v.size(); i++)
			list.addItem(v.elementAt(i));
		return list;
	}

	static void select(ListScreen list) {
		Object o = list.selectedItem;
		GameCenterCanvas c = GameCenterCanvas.instance;
		// The row types differ per list: screen ids as Integer, fixed strings, or server objects.
		// The screen change itself is only recorded in nextScreenId.
		switch (list.id) {
		case 0:
			c.nextScreenId = ((Integer) o).intValue();
			break;
		case 2:
			// The summary row is a String, so only challenge rows open standings.
			if (o instanceof ChallengerInfo) {
				challenge = (ChallengerInfo) o;
				c.nextScreenId = 32;
			}
			break;
		case 3:
			if ("查找玩家".equals(o))
				c.nextScreenId = 17;
			else if ("好友申请".equals(o))
				c.nextScreenId = 53;
			else {
				MenuScreen.friend = (PlayerInfo) o;
				c.nextScreenId = 16;
			}
			break;
		case 5:
			// Only a message whose sender is someone other than the current user opens the editor
			// (screen 9), addressed to that sender.
			String from = ((GameText) o).msgfromid;
			if (from != null && !from.equals(GameCenterCanvas.currentUser.uid)) {
				EditScreen.target = from;
				c.nextScreenId = 9;
			}
			break;
		case 7:
			// A player row edits the nickname through the input form with command 1; any other row
			// opens settings.
			if (o instanceof PlayerInfo)
				GameCenterCanvas.getInputForm().open("昵称", 1, ((PlayerInfo) o).name);
			else
				c.nextScreenId = 111;
			break;
		case 8:
			GameCenterCanvas.addFriend(((PlayerInfo) o).uid);
			break;
		case 11:
			// Choosing a board resets the cache to page 1, so screen 12 fetches again.
			ListCache.leaderboard = o;
			ListCache.items = null;
			ListCache.pageNumber = 1;
			c.nextScreenId = 12;
			break;
		case 12:
			PlayerInfo p = (PlayerInfo) o;
			LeaderboardInfo board = (LeaderboardInfo) ListCache.leaderboard;
			// Picking one's own row does nothing; any other player is challenged on the chosen
			// board.
			if (!p.uid.equals(GameCenterCanvas.currentUser.uid))
				GameCenterCanvas.sponsorChallenge(3, "7", p.uid, board == null ? "1" : board.leaderboardId); // "1": the game's leaderboard
			break;
		// The friend in MenuScreen.friend was set on screen 3. Deleting returns to the friend list
		// only when the server call succeeds.
		case 16:
			if ("发消息".equals(o)) {
				EditScreen.target = MenuScreen.friend.uid;
				c.nextScreenId = 9;
			} else if (GameCenterCanvas.deleteFriend(MenuScreen.friend.uid))
				c.nextScreenId = 3;
			break;
		case 53:
			if (GameCenterCanvas.acceptFriend(((PlayerInfo) o).uid)) {
				// The accepted request leaves the list at once, without a new fetch.
				list.items.removeElement(o);
				list.rebuild();
			}
			break;
		case 111:
			ConfigDetail d = (ConfigDetail) o;
			// The value flips between "1" and "0", and anything other than "1" becomes "1". It is
			// stored locally only after the server accepts it.
			String value = "1".equals(d.configValue) ? "0" : "1";
			if (GameCenterCanvas.updateUserSetting(d.configId, value))
				d.configValue = value;
			break;
		}
	}

	/** Leaves screen id for the one it was opened from; the module list goes back to the game. */
	static void back(int id) {
		// The mapping is 32 → 2; 8, 16, 17 and 53 → 3; 9 → 5; 52 and 111 → 7. 12 → 11 only when
		// the game has a list of leaderboards; every other id goes to 0.
		if (id == 0)
			GameCenterCanvas.restoreDisplay();
		else
			GameCenterCanvas.instance.nextScreenId = id == 12 && GameCenterCanvas.isGameLeaderboardList ? 11
					: id == 32 ? 2 : id == 8 || id == 16 || id == 17 || id == 53 ? 3 : id == 9 ? 5
					: id == 52 || id == 111 ? 7 : 0;
	}

	/** Shows the leaderboard page d pages away, if there is one. */
	static void turnPage(int d) {
		// E.g. currentPage 1 with d = -1 gives 0, and nothing happens. Page 2 of 5 with d = 1
		// opens page 3 through a new transition.
		int page = ListCache.currentPage + d;
		if (page >= 1 && page <= ListCache.totalPages) {
			ListCache.pageNumber = page;
			new ScreenTransition(GameCenterCanvas.instance, (byte) 12);
		}
	}
}
