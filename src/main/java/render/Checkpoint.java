package render;

import app.animation.AnimSprite;
import app.animation.Animation;
import javax.microedition.lcdui.Graphics;

// A track object: a road or wall mesh (kind -1/-2), a pad (kind 1, 2, 5, 6), an item or sign (101) or a car (102).
// type >= 0 gives it a billboard: 51/52 signs, 53 item box, 54 dropped bomb, 100 car.
public class Checkpoint {
	public int kind;
	public int type;
	public Vector3 location = new Vector3();
	public int angle;
	public int halfWidth;
	public int height;
	public int halfDepth;
	// Billboard box on screen, set by TriangleRenderer before paint: centre x, bottom y, height in pixels.
	public int screenX;
	public int screenY;
	public int scale;
	public SpriteSet[] sprites;
	// 0: on the track; below 0: taken, counting back up to 0.
	public int cooldown;
	/**
	 * Set only by loadSprite, which must come before setSize, paint and endPaint.
	 */
	private AnimSprite sprite;

	public Checkpoint(int kind, int type) {
		this.kind = kind;
		this.type = type;
	}

	// The billboard stands at the position, h high.
	public final void configure(Vector3 pos, int w, int h, int d, int angle) {
		location.copyFrom(pos);
		// Sizes are kept as halves: w 40 gives halfWidth 20, and odd sizes round down.
		halfWidth = w / 2;
		height = h;
		halfDepth = d / 2;
		this.angle = angle;
		// Only billboards get this three-point sprite, all points at pos with the last raised by
		// h; meshes get their faces from setGeometry.
		if (type >= 0) {
			SpriteSet s = new SpriteSet(3, kind, 0);
			s.parts = new SpriteSet.Part[3];
			for (int i = 0; i < 3; i++) {
				s.vertices[i].copyFrom(pos);
				s.parts[i] = new SpriteSet.Part(s.vertices[i]);
			}
			s.vertices[2].y += h;
			sprites = new SpriteSet[] { s };
		}
	}

	// Pads and items keep no strength, range or time: nothing in the race reads them back.
	public final void setMetrics(int power, int range, int time) {
	}

	// One face per index list, on the given vertices, with its colour.
	public final void setGeometry(int[][] verts, int[][] polys, int[] colors) {
		// Replaces any sprites already set, including a billboard from configure.
		sprites = new SpriteSet[polys.length];
		for (int i = 0; i < polys.length; i++) {
			// colors needs one entry per polygon.
			sprites[i] = new SpriteSet(polys[i].length, kind, colors[i]);
			for (int j = 0; j < polys[i].length; j++) {
				// Each polygon lists indices into verts, and each vertex is an {x, y, z} triple.
				int[] v = verts[polys[i][j]];
				sprites[i].vertices[j].set(v[0], v[1], v[2]);
			}
		}
	}

	public final void loadSprite(Animation archive, int actorId) {
		sprite = new AnimSprite(archive, actorId, false);
	}

	// Size level: the action of the billboard's actor.
	public final void setSize(int size) {
		sprite.setAction(size);
	}

	public void paint(Graphics g) {
		// screenY is the box's bottom, so the sprite sits half its height above it: screenY 200
		// and scale 40 place it at 180.
		sprite.setPosition(screenX, screenY - scale / 2);
		sprite.paint(g);
	}

	public final void endPaint() {
		// Advances the animation one step after the frame is drawn.
		sprite.tick(true);
	}

	public void release() {
		// Nothing may paint, size or tick this object after release.
		sprites = null;
		sprite = null;
	}
}
