// Stand-in for the phone's billing service (no registry serves it). It shows the offer and answers
// unpaid: nothing is charged and nothing is granted. Only a test's own call may set it to answer paid.
package billing;

import javax.microedition.lcdui.Graphics;

public final class Billing {
	private static boolean paid;

	private Billing() {
	}

	// For tests only: makes the next answers paid.
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public static boolean pay(int item) {
		System.out.println("billing: item " + item + (paid ? " paid" : " unpaid"));
		return paid;
	}

	public static void show(Graphics g, String offer) {
		g.setColor(0xffffff);
		g.drawString(offer, 120, 140, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u786e\u8ba4", 4, 316, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("\u8fd4\u56de", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
