// Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui, not served by any registry):
// a Canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added to this class, unlike Nokia's FullCanvas, whose addCommand and
 * setCommandListener throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
