package com;

import javax.microedition.lcdui.Font;

// Text font metrics and the volume steps of the music screen.
public interface ConfigDetail {
	Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	int fontHeight = FONT.getHeight();
	/**
	 * Width of one Chinese character in FONT.
	 */
	int charWidth = FONT.charWidth('\u6d4b');
	/**
	 * Six steps, 0 to 100 in twenties.
	 */
	int[] VOLUME_LEVELS = { 0, 20, 40, 60, 80, 100 };
}
