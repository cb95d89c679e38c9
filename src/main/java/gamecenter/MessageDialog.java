/*
 * Draws a centred box holding the message, word-wrapped to the screen width, with a 确定 line under
 * it; the next nonzero key read while it has focus empties slot 1 of the screen stack.
 */
package gamecenter;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A message over the screen; any key closes it. */
public class MessageDialog extends BaseScreen {
	String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public void onFocus() {
		if (GameLoopCanvas.key() != 0)
			GameCenterCanvas.screenStack[1] = null;
	}

	public void paint(Graphics g) {
		int w = GameCenterCanvas.instance.width, h = GameCenterCanvas.instance.height;
		Font f = g.getFont();
		String s = String.valueOf(message);
		Vector lines = new Vector();
		// The wrap is greedy: once the text from start through i is wider than w - 40, the line
		// ends before i and i begins the next line. The last character flushes what is left, so an
		// empty message gives only the 确定 line.
		for (int i = 0, start = 0; i < s.length(); i++) {
			if (f.substringWidth(s, start, i + 1 - start) > w - 40) {
				lines.addElement(s.substring(start, i));
				start = i;
			}
			if (i == s.length() - 1)
				lines.addElement(s.substring(start));
		}
		lines.addElement("确定");
		// The height is the number of lines times the font height, plus 8 pixels above and below;
		// e.g. 3 lines of 16 px give 64, which starts at y = 128 on a 320-high screen.
		int lh = f.getHeight(), bh = lines.size() * lh + 16, y = (h - bh) / 2;
		g.setColor(0x101828);
		g.fillRect(10, y, w - 20, bh);
		g.setColor(0xf0a020);
		g.drawRect(10, y, w - 21, bh - 1);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), w / 2, y + 8 + i * lh, Graphics.TOP | Graphics.HCENTER);
	}
}
