/*
 * Shows a scrolling list of mixed items and turns this frame's key into cursor moves or screen
 * changes through ScreenTransition. The highlighted item is kept in selectedItem for
 * ScreenTransition.select, and paint keeps the cursor row inside the visible window. Each item is
 * labelled by its type, with the screen id choosing among formats.
 */
package gamecenter;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A list of rows: up/down move, select or left soft key picks, right soft key goes back, left/right turn pages. */
public class ListScreen extends BaseScreen {
	/**
	 * Labels by module number; 11 shows as entry 0, and entry 4 is empty.
	 */
	private static final String[] MODULES = { "排行榜", "成就", "挑战", "好友", "", "消息", "逛逛", "我的资料" };
	public Vector items = new Vector();
	public Object selectedItem;
	String title;
	/** The screen id this list shows. */
	final int id;
	private int cursor, top;

	public ListScreen(String title, int id) {
		this.title = title;
		this.id = id;
	}

	public void addItem(Object item) {
		items.addElement(item);
	}

	public void rebuild() {
		// An empty list gives min(cursor, -1), which max lifts back to 0.
		cursor = Math.max(0, Math.min(cursor, items.size() - 1));
	}

	public void onFocus() {
		int k = GameLoopCanvas.key(), n = items.size();
		// Moves wrap: with 5 rows, UP from 0 gives (0 + 4) % 5 = 4.
		if (n > 0 && k == Canvas.UP)
			cursor = (cursor + n - 1) % n;
		else if (n > 0 && k == Canvas.DOWN)
			cursor = (cursor + 1) % n;
		// Set every frame, so it is null whenever the list is empty.
		selectedItem = n > 0 ? items.elementAt(cursor) : null;
		if (k == Canvas.FIRE || k == GameLoopCanvas.leftSoftKeyCode) {
			if (selectedItem != null)
				ScreenTransition.select(this);
		} else if (k == GameLoopCanvas.rightSoftKeyCode)
			ScreenTransition.back(id);
		else if (id == 12 && (k == Canvas.LEFT || k == Canvas.RIGHT))
			ScreenTransition.turnPage(k == Canvas.RIGHT ? 1 : -1);
	}

	public void paint(Graphics g) {
		int y = frame(g, title, "选择", id == 0 ? "返回游戏" : "返回");
		int w = GameCenterCanvas.instance.width, rh = g.getFont().getHeight() + 6;
		// Subtracting y twice leaves room for the bottom bar as well as the top one.
		int rows = (GameCenterCanvas.instance.height - 2 * y) / rh;
		// Scrolls only as far as needed to keep the cursor row shown.
		if (cursor < top)
			top = cursor;
		if (cursor >= top + rows)
			top = cursor - rows + 1;
		if (items.isEmpty())
			g.drawString("暂无内容", w / 2, y + 10, Graphics.TOP | Graphics.HCENTER);
		for (int i = top; i < items.size() && i < top + rows; i++, y += rh) {
			if (i == cursor) {
				g.setColor(0xf0a020);
				g.fillRect(2, y, w - 4, rh);
			}
			g.setColor(0xffffff);
			g.drawString(label(items.elementAt(i)), 8, y + 3, Graphics.TOP | Graphics.LEFT);
		}
	}

	private String label(Object o) {
		if (o instanceof Integer) {
			int k = ((Integer) o).intValue();
			return MODULES[k == 11 ? 0 : k];
		}
		if (o instanceof PlayerInfo) {
			PlayerInfo p = (PlayerInfo) o;
			// Screen 7 shows the nickname, screens 12 and 32 rank, name and score, others the name
			// alone.
			return id == 7 ? "昵称: " + p.name : id == 12 || id == 32 ? p.rank + ". " + p.name + "  " + p.score : p.name;
		}
		if (o instanceof GameText) {
			GameText m = (GameText) o;
			return (m.status == 0 ? "[新]" : "") + m.msgfrom + ": " + m.content;
		}
		if (o instanceof LeaderboardInfo)
			return ((LeaderboardInfo) o).title;
		if (o instanceof ChallengerInfo)
			return ((ChallengerInfo) o).content;
		if (o instanceof AchievementInfo) {
			AchievementInfo a = (AchievementInfo) o;
			return a.title + (a.isUnlocked ? "  已达成" : "  未达成");
		}
		if (o instanceof GameState)
			return ((GameState) o).message;
		if (o instanceof ConfigDetail) {
			ConfigDetail c = (ConfigDetail) o;
			// Only the value "1" shows as on; anything else, null included, shows as off.
			return c.configName + ": " + ("1".equals(c.configValue) ? "开" : "关");
		}
		return String.valueOf(o);
	}
}
