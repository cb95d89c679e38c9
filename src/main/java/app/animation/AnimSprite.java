package app.animation;

import javax.microedition.lcdui.Graphics;

/**
 * One actor of an Animation archive playing one of its actions: each key of
 * the action shows a frame for its duration in ticks.
 */
public final class AnimSprite {
	private Animation archive;
	private int actor;
	private int action;
	private int frame;
	private int time;
	private int palette;
	private boolean mirrored;
	private int x;
	private int y;

	public AnimSprite(Animation archive, int actorId, boolean loadImages) {
		this.archive = archive;
		// Starts with palette 0, action 0 and the first key.
		setActor(actorId, loadImages, false, false);
	}

	/** Switches to another actor (e.g. a size variant), keeping action and frame unless asked. */
	public void setActor(int actorId, boolean loadImages, boolean resetAction, boolean resetFrame) {
		// Action and frame are kept as indexes, so they must also be valid for the new actor.
		actor = actorId;
		if (loadImages) {
			archive.initImages(actorId, palette);
		}
		if (resetAction) {
			action = 0;
		}
		if (resetFrame) {
			frame = time = 0;
		}
	}

	/** Starts an action from its first key; setting the current action again changes nothing. */
	public void setAction(int action) {
		// Asking for the running action again leaves its key and time untouched.
		if (action != this.action) {
			this.action = action;
			frame = time = 0;
		}
	}

	public void setAction(int action, boolean mirrored) {
		setAction(action);
		this.mirrored = mirrored;
	}

	public void setPalette(int palette, boolean loadImages) {
		this.palette = palette;
		if (loadImages) {
			archive.initImages(actor, palette);
		}
	}

	/**
	 * Advances one tick. A looping action starts again after its last key; otherwise
	 * the last key stays and true is returned from the tick its duration runs out on.
	 */
	public boolean tick(boolean loop) {
		short[] keys = archive.getActor(actor).actions[action];
		int stride = archive.getFrameStride();
		int count = keys.length / stride;
		// Each key takes stride shorts, with its duration at offset 2. Time counts from 0, so a
		// duration of 3 shows the key for three ticks. A duration of 0 or 1 moves on every tick. A
		// frame at or past the key count does not wait.
		if (frame < count && ++time < keys[frame * stride + 2]) {
			return false;
		}
		// A non-looping action keeps its last key and returns true on every later tick.
		if (frame < count - 1 || loop) {
			frame = frame < count - 1 ? frame + 1 : 0;
			time = 0;
			return false;
		}
		return true;
	}

	public void paint(Graphics g) {
		archive.drawActor(g, actor, action, frame, x, y, mirrored, palette);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getAction() {
		return action;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameCount() {
		// For example, 12 shorts with a stride of 3 make 4 keys.
		return archive.getActor(actor).actions[action].length / archive.getFrameStride();
	}

	/** Shows a key of the current action from its start; the current key is left running. */
	public void setFrame(int frame) {
		// Setting the same key again leaves its time running.
		if (frame != this.frame) {
			this.frame = frame;
			time = 0;
		}
	}

	public void release() {
		// After this, any call that reads the archive throws NullPointerException.
		archive = null;
	}

	/** The archive's frames carry no layers, so there is nothing to show or hide. */
	public void setLayerVisible(int layer, boolean visible) {
	}
}
