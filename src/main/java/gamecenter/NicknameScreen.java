/*
 * A two-row profile editor: up or down moves the highlight between nickname and signature, fire
 * opens the input form filled with that row's value, and the right soft key goes back.
 */
package gamecenter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Nickname and signature rows, each edited through the input form (commands 3 and 6). */
public class NicknameScreen extends BaseScreen {
	public TextItem nicknameItem = new TextItem(), signatureItem = new TextItem();
	private int row;

	public void onFocus() {
		int k = GameLoopCanvas.key();
		// row = 1 - row switches between 0 and 1, so both keys do the same thing. Fire sends
		// command 3 for the nickname and 6 for the signature.
		if (k == Canvas.UP || k == Canvas.DOWN)
			row = 1 - row;
		else if (k == Canvas.FIRE)
			GameCenterCanvas.getInputForm().open(row == 0 ? "昵称" : "签名", row == 0 ? 3 : 6,
					(row == 0 ? nicknameItem : signatureItem).value);
		else if (k == GameLoopCanvas.rightSoftKeyCode)
			ScreenTransition.back(52);
	}

	public void paint(Graphics g) {
		int y = frame(g, "个人资料", "", "返回"), rh = g.getFont().getHeight() + 6;
		g.setColor(0xf0a020);
		// Each row is the font height plus 6 pixels tall, so the bar sits at y + row * rh.
		g.fillRect(2, y + row * rh, GameCenterCanvas.instance.width - 4, rh);
		g.setColor(0xffffff);
		g.drawString("昵称: " + nicknameItem.value, 8, y + 3, Graphics.TOP | Graphics.LEFT);
		g.drawString("签名: " + signatureItem.value, 8, y + rh + 3, Graphics.TOP | Graphics.LEFT);
	}
}
