package gamecenter;

import javax.microedition.lcdui.Graphics;

/** A screen painted into the game center's canvas; the top visible one gets the frame's key in onFocus. */
public class BaseScreen {
	public boolean visible = true;

	public void paint(Graphics g) {
	}

	public void onFocus() {
	}

	public void pointerPressed() {
	}

	public void pointerReleased() {
	}

	/** Background, title bar and soft key labels; gives the y below the title. */
	static int frame(Graphics g, String title, String left, String right) {
		int w = GameCenterCanvas.instance.width, h = GameCenterCanvas.instance.height;
		// Bar height is the font height plus 6, and the y returned adds 4 more. A 16-pixel font
		// gives 22-pixel bars and y 26.
		int bar = g.getFont().getHeight() + 6;
		g.setColor(0x1c2c50);
		g.fillRect(0, 0, w, h);
		g.setColor(0x3070c0);
		g.fillRect(0, 0, w, bar);
		// The bottom bar has the same height and carries the soft key labels.
		g.fillRect(0, h - bar, w, bar);
		g.setColor(0xffffff);
		g.drawString(title, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString(left, 4, h - 3, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, w - 4, h - 3, Graphics.BOTTOM | Graphics.RIGHT);
		return bar + 4;
	}
}
