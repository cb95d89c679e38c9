/*
 * Launches the game, expects screen 0, reaches screens 2 and 10 by keys, then expects itemCount to
 * be 9.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsAtTheSplashAndReachesTheMainMenu() throws Exception {
		Phone.start();
		assertEquals(0, Phone.screen());
		assertTrue(Phone.reach(2, -6, 10));
		assertTrue(Phone.reach(10, -5, 60));
		assertEquals(9, Phone.get("com.GameCanvas", "itemCount"));
	}
}
