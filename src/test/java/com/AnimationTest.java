package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimationTest {
	@Test
	public void drawsAnActorFromTheArchiveAndEndsItsAction() throws Exception {
		Phone.start();
		Class<?> animation = Phone.type("app.animation.Animation");
		Class<?> sprite = Phone.type("app.animation.AnimSprite");
		Object archive = animation.getMethod("load", String.class, boolean.class).invoke(null, "/game.bin", false);
		animation.getMethod("loadActors", int[].class).invoke(archive, (Object) null);

		Object prompt = sprite.getConstructor(animation, int.class, boolean.class).newInstance(archive, 76, true);
		sprite.getMethod("setPosition", int.class, int.class).invoke(prompt, 120, 160);
		Image image = Image.createImage(240, 320);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		int blank = pixel[0];
		sprite.getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(prompt, image.getGraphics());
		image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		assertNotEquals(blank, pixel[0]);

		// the pressed sound button (action 4) is an action the sound prompt waits on: it ends
		sprite.getMethod("setAction", int.class).invoke(prompt, 4);
		int ticks = 0;
		while (!(Boolean) sprite.getMethod("tick", boolean.class).invoke(prompt, false))
			assertTrue(++ticks < 100);
		assertEquals(sprite.getMethod("getFrameCount").invoke(prompt), (Integer) sprite.getMethod("getFrame").invoke(prompt) + 1);
	}
}
