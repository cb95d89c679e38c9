/*
 * Wraps one decoded image, loaded with a mask when a mask path other than "/" is given and from a
 * palette image otherwise. release drops the reference.
 */
package app.animation;

import javax.microedition.lcdui.Image;

import app.gfx.GameMedia;

public final class SpriteImage {
	private Image image;

	private SpriteImage(Image image) {
		this.release();
		if (image != null) {
			this.image = image;
		}

	}

	public final Image getImage() {
		return this.image;
	}

	public static SpriteImage load(String imagePath, String maskPath,
			boolean confused, int paletteId) {
		Image image = null;
		if (maskPath != null && !maskPath.equals("/")) {
			image = GameMedia.loadMaskedImage(imagePath, maskPath, confused, paletteId);
		} else {
			image = GameMedia.loadPaletteImage(imagePath, confused, paletteId);
		}

		// Returns null when loading fails, so the caller's slot stays empty.
		return image != null ? new SpriteImage(image) : null;
	}

	public final void release() {
		this.image = null;
		System.gc();
	}
}
