/*
 * Boots the emulated phone once, then uses reflection to load animation archives through the app's
 * own classes and checks the pixels they draw into a 240x320 image. The first test uses the game's
 * archive through a sprite. The second writes a small archive of its own next to the game's
 * resource and draws it with drawActor.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
	@BeforeClass
	public static void start() throws Exception {
		// Shared by both tests; the phone stays up for the whole class.
		Phone.start();
	}

	@Test
	public void drawsAnActorFromTheArchiveAndEndsItsAction() throws Exception {
		Class<?> animation = Phone.type("app.animation.Animation");
		Class<?> sprite = Phone.type("app.animation.AnimSprite");
		Object archive = animation.getMethod("load", String.class, boolean.class).invoke(null, "/game.bin", false);
		animation.getMethod("loadActors", int[].class).invoke(archive, (Object) null);

		Object prompt = sprite.getConstructor(animation, int.class, boolean.class).newInstance(archive, 76, true);
		sprite.getMethod("setPosition", int.class, int.class).invoke(prompt, 120, 160);
		Image image = Image.createImage(240, 320);
		int[] pixel = new int[1];
		// The centre pixel is read before painting, so the assertion only needs the sprite to
		// change it, whatever the blank colour is.
		image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		int blank = pixel[0];
		sprite.getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(prompt, image.getGraphics());
		image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		assertNotEquals(blank, pixel[0]);

		// the pressed sound button (action 4) is an action the sound prompt waits on: it ends
		sprite.getMethod("setAction", int.class).invoke(prompt, 4);
		int ticks = 0;
		// tick(false) returns true once the action has ended. The 100-tick cap fails the test
		// instead of looping forever. Afterwards the frame must be the last one, frame count minus
		// one.
		while (!(Boolean) sprite.getMethod("tick", boolean.class).invoke(prompt, false))
			assertTrue(++ticks < 100);
		assertEquals(sprite.getMethod("getFrameCount").invoke(prompt), (Integer) sprite.getMethod("getFrame").invoke(prompt) + 1);
	}

	@Test
	public void drawsAShapeArchiveWithNoImagesNoAuxDataAndAnEmptyFrame() throws Exception {
		// written beside the game's own archive, where the phone looks for the MIDlet's resources
		File dir = new File(Phone.midlet.getClass().getClassLoader().getResource("res/ks/game.bin").toURI()).getParentFile();
		// deleteOnExit removes both files when the test JVM stops, so they don't stay among the
		// resources.
		new File(dir, "shapes.bin").deleteOnExit();
		new File(dir, "shapes_all.bin").deleteOnExit();
		// no image, no flag, one red 20x20 shape (resource 6666), one actor
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "shapes.bin")));
		out.write(new byte[4]);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(1);
		for (int v : new int[] { 6666, 0xff, 0, 20, 20 })
			out.writeShort(v);
		out.writeShort(1);
		out.writeInt(0);
		out.close();
		// its frames: the shape, then nothing; one action showing both
		out = new DataOutputStream(new FileOutputStream(new File(dir, "shapes_all.bin")));
		out.writeShort(2);
		out.writeByte(0);
		out.writeShort(1);
		out.write(new byte[7]);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		out.write(new byte[] { 0, 0, 0, 0, 0, 1, 0, 0 });
		out.close();

		Class<?> animation = Phone.type("app.animation.Animation");
		Object archive = animation.getMethod("load", String.class, boolean.class).invoke(null, "/shapes.bin", false);
		animation.getMethod("loadActors", int[].class).invoke(archive, (Object) null);
		animation.getMethod("initActor", int.class).invoke(archive, 0);
		Image image = Image.createImage(240, 320);
		// Frame 1, the empty one, is drawn first and frame 0 last. The pixel at (120, 160)
		// therefore comes from the shape, and the empty frame only has to draw without failing.
		for (int frame = 1; frame >= 0; frame--)
			animation.getMethod("drawActor", Graphics.class, int.class, int.class, int.class, int.class, int.class, boolean.class, int.class)
					.invoke(archive, image.getGraphics(), 0, 0, frame, 120, 160, false, 1);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		// The alpha byte is masked off, so only the colour is compared.
		assertEquals(0xff0000, pixel[0] & 0xffffff);
	}
}
