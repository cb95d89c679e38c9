package gamecenter;

import javax.microedition.lcdui.Graphics;

/** The game center's opening screen with two soft buttons; the right one (返回游戏) goes back to the game. */
public class ConfirmScreen extends BaseScreen {
	/**
	 * Labels of the left and right soft keys, drawn by frame; empty by default.
	 */
	public String[] buttons = { "", "" };

	public void refresh() {
		// Only the right soft key acts on this screen.
		if (GameLoopCanvas.key() == GameLoopCanvas.rightSoftKeyCode)
			GameCenterCanvas.restoreDisplay();
	}

	public void paint(Graphics g) {
		int y = frame(g, "游戏圈圈", buttons[0], buttons[1]);
		g.drawString("欢迎来到游戏圈圈", GameCenterCanvas.instance.width / 2, y + 40, Graphics.TOP | Graphics.HCENTER);
	}
}
