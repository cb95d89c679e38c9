package gamecenter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text editor screen. editMode 5 writes a message to {@link #target} (screen 9),
 * editMode 6 searches players by name (screen 17). Select opens the input form.
 */
public class EditScreen extends BaseScreen {
	public static int editMode, screenId;
	/** uid the message goes to; the name last searched for. */
	static String target, query;
	public TextItem inputField = new TextItem();

	public void onFocus() {
		int k = GameLoopCanvas.key();
		// value must not be null, since the left soft key check reads its length.
		String text = inputField.value;
		// The form opens with the current text.
		if (k == Canvas.FIRE)
			GameCenterCanvas.getInputForm().open(editMode == 5 ? "消息" : "昵称", editMode == 5 ? 11 : 13, text);
		else if (k == GameLoopCanvas.leftSoftKeyCode && text.length() > 0) {
			if (editMode == 5) {
				GameCenterCanvas.sendMessage(target, text);
				// After sending, the loop moves to screen 5; a search goes to screen 8 with query
				// set.
				GameCenterCanvas.instance.nextScreenId = 5;
			} else {
				query = text;
				GameCenterCanvas.instance.nextScreenId = 8;
			}
		} else if (k == GameLoopCanvas.rightSoftKeyCode)
			ScreenTransition.back(screenId);
	}

	public void paint(Graphics g) {
		int y = frame(g, editMode == 5 ? "写消息" : "查找玩家", editMode == 5 ? "发送" : "查找", "返回");
		int w = GameCenterCanvas.instance.width;
		g.drawString("按确认键输入:", 8, y, Graphics.TOP | Graphics.LEFT);
		y += g.getFont().getHeight() + 4;
		g.setColor(0xffffff);
		g.fillRect(8, y, w - 16, g.getFont().getHeight() + 6);
		g.setColor(0);
		g.drawString(inputField.value, 12, y + 3, Graphics.TOP | Graphics.LEFT);
	}
}
