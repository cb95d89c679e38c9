/*
 * Drives the running menu on one shared phone. The tests run in name order, so each relies on the
 * menu being left at screen 10 by the one before, and the last one ends the MIDlet. Phone.get and
 * Phone.set address fields by class and name, Phone.key sends a key code and Phone.screen reports
 * the current screen id.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu (screen 10) and its small screens, driven with keys through the game's own update. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static final String C = "com.GameCanvas";

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu();
	}

	/**
	 * Only for int fields; a field of any other type fails the cast.
	 */
	static int get(String cls, String name) throws Exception {
		return (Integer) Phone.get(cls, name);
	}

	// Moves the cursor to the item with the down key and opens it with fire.
	static void open(int item) throws Exception {
		// It loops until the cursor matches, so an item the down key never reaches hangs the test.
		while (get(C, "cursorIndex") != item)
			Phone.key(-2);
		Phone.key(-5);
	}

	@Test
	public void aEachItemOpensItsScreenAndComesBack() throws Exception {
		// From the menu's starting cursor, one -1 press lands on item 8.
		Phone.key(-1);
		assertEquals(8, get(C, "cursorIndex"));
		// puzzleCount is 1 during the loop and 0 after it; with 0, the -6 key opens screen 81.
		Phone.set("com.GameState", "puzzleCount", 1);
		// Each pair is a menu item and the screen it must open. Each screen is left with -7, which
		// must bring back screen 10 with bonusCount still 0. Screen 106 first moves on to 11 on
		// key '5'.
		int[][] items = { { 1, 70 }, { 2, 75 }, { 3, 40 }, { 4, 41 }, { 8, 200 }, { 0, 106 } };
		for (int[] item : items) {
			open(item[0]);
			assertEquals(item[1], Phone.screen());
			if (item[1] == 106) {
				Phone.key('5');
				assertEquals(11, Phone.screen());
			}
			Phone.key(-7);
			assertEquals(10, Phone.screen());
			assertEquals(0, get(C, "bonusCount"));
		}
		Phone.set("com.GameState", "puzzleCount", 0);
		Phone.key(-6);
		assertEquals(81, Phone.screen());
		Phone.key(-7);
		assertEquals(10, Phone.screen());
	}

	@Test
	public void bVolumeChangesTheMusicAndIsKept() throws Exception {
		open(3);
		assertEquals(3, get(C, "volumeIndex"));
		Phone.key(-4);
		// The asserts fit 20 volume per step. One -4 from index 3 gives 80, and five -3 presses
		// bottom out at 0 and turn the sound off. Two -4 presses then give index 2 and volume 40,
		// still set when the screen is reopened.
		assertEquals(80, get("app.gfx.GameMedia", "volume"));
		for (int i = 0; i < 5; i++)
			Phone.key(-3);
		assertEquals(0, get("app.gfx.GameMedia", "volume"));
		assertFalse((Boolean) Phone.get("app.gfx.GameMedia", "soundEnabled"));
		Phone.key(-4);
		Phone.key(-4);
		assertTrue((Boolean) Phone.get("app.gfx.GameMedia", "soundEnabled"));
		Phone.key(-7);
		open(3);
		assertEquals(2, get(C, "volumeIndex"));
		assertEquals(40, get("app.gfx.GameMedia", "volume"));
		Phone.key(-7);
	}

	@Test
	public void cHelpScrolls() throws Exception {
		open(4);
		Phone.key(-1);
		assertEquals(0, get(C, "listCursor"));
		Phone.key(-2);
		Phone.key(-2);
		assertEquals(2, get(C, "listCursor"));
		Phone.key(-7);
		assertEquals(10, Phone.screen());
	}

	@Test
	public void cSoundSetForTwoPlaysIsStartedTwice() throws Exception {
		// a player that ends as soon as it starts; the game's frames restart it while plays remain
		final int[] starts = { 0 };
		// The proxy counts start calls and always reports PREFETCHED; every other method returns
		// null.
		Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
				(p, m, a) -> {
					if (m.getName().equals("start"))
						starts[0]++;
					return m.getName().equals("getState") ? (Object) Player.PREFETCHED : null;
				});
		Phone.set("app.gfx.GameMedia", "soundName", "x.mid");
		Phone.set("app.gfx.GameMedia", "lastSoundName", "x.mid");
		Phone.set("app.gfx.GameMedia", "loopCount", 2);
		Phone.set("app.gfx.GameMedia", "player", player);
		// One second of game frames is allowed for the restarts; with two plays set, the count
		// must be exactly 2.
		Thread.sleep(1000);
		assertEquals(2, starts[0]);
	}

	@Test
	public void dGameCenterOpensAndGivesTheMenuBack() throws Exception {
		Object canvas = Display.getDisplay(Phone.midlet).getCurrent();
		open(5);
		// Opening item 5 puts another displayable on the display; restoreDisplay must put the menu
		// canvas back within 250 ms.
		assertNotSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
		Phone.call("gamecenter.GameCenterCanvas", "restoreDisplay");
		Thread.sleep(250);
		assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
		Phone.key(-7);
		// After -7 the game must not be paused.
		assertFalse((Boolean) Phone.call(C, "isPaused"));
		assertEquals(10, Phone.screen());
	}

	@Test
	public void eQuitEndsTheMidlet() throws Exception {
		open(8);
		Phone.key(-6);
		// -6 on the quit screen ends the MIDlet, so the bridge no longer reports it; this must
		// stay the last test by name.
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
