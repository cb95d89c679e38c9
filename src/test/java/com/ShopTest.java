/*
 * Plays the upgrade shop, the shield shop and stage entry by key presses on one emulator session
 * that the class setup opens once. The tests run in name order because each begins on the screen
 * the last one left: the upgrade test ends on the stage menu 12, the shield test backs out from
 * there to the main menu 10, and the billing test goes in again from it. Progress is set and read
 * through GameState's static fields, and reload shows what the record store kept.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The upgrade shop (31), the coin and shield shop (81), saved progress and the purchase check (52, 55). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static final String S = "com.GameState";

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu();
	}

	static int get(String cls, String name) throws Exception {
		return (Integer) Phone.get(cls, name);
	}

	/**
	 * Polls every 100 ms for at most 50 tries, about five seconds, so a screen that never comes
	 * fails here with its number.
	 */
	static void waitFor(int screen) throws Exception {
		for (int i = 0; i < 50 && Phone.screen() != screen; i++)
			Thread.sleep(100);
		assertEquals(screen, Phone.screen());
	}

	// Drops the progress in memory and loads it back from the record store.
	static void reload() throws Exception {
		// The zero check shows the reset really emptied memory, so any coins seen after load came
		// from the record store.
		Phone.call(S, "resetProgress");
		assertEquals(0, get(S, "coins"));
		Phone.call(S, "load");
	}

	// Main menu -> start -> notice 106 -> car select 11 -> stage menu 12.
	static void toStageMenu() throws Exception {
		Phone.key(-5);
		waitFor(106);
		Phone.key('5');
		waitFor(11);
		Phone.key(-5);
		waitFor(12);
	}

	@Test
	public void aUpgradesCostCoinsStopAtTheMaximumRefundToTheEntryLevelAndAreSaved() throws Exception {
		// The live array of car 0, so later reads see the shop's changes; starting the second
		// upgrade at 12 makes its raise a no-op.
		int[] levels = ((int[][]) Phone.get(S, "upgradeLevels"))[0];
		levels[1] = 12;
		((boolean[]) Phone.get(S, "stageOpen"))[0] = true;
		Phone.set(S, "coins", 50000);
		toStageMenu();
		Phone.key(-2);
		Phone.key(-5);
		waitFor(31);
		Phone.key(-4);
		assertEquals(3, levels[0]);
		// One raise of the first upgrade costs 800: 50000 becomes 49200.
		assertEquals(50000 - 800, get(S, "coins"));
		Phone.key(-2);
		Phone.key(-4);
		assertEquals(12, levels[1]);
		assertEquals(49200, get(S, "coins"));
		Phone.key(-1);
		// With 100 coins the raise is refused, then two lowerings refund the 800 only once (100 +
		// 800 = 900) and stop at level 2, below which no lowering goes.
		Phone.set(S, "coins", 100);
		Phone.key(-4);
		assertEquals(3, levels[0]);
		Phone.key(-3);
		Phone.key(-3);
		assertEquals(2, levels[0]);
		assertEquals(900, get(S, "coins"));
		Phone.key(-7);
		waitFor(12);
		reload();
		assertEquals(900, get(S, "coins"));
		assertEquals(2, levels[0]);
		assertEquals(12, levels[1]);
	}

	@Test
	public void bAShieldCosts30000CoinsAndShortCoinsLeadToTheUnpaidBilling() throws Exception {
		Phone.key(-7);
		waitFor(11);
		Phone.key(-7);
		waitFor(10);
		Phone.key(-6);
		waitFor(81);
		Phone.key(-2);
		Phone.key(-5);
		// 40000 less the 30000 shield leaves 10000; the second try below with 10000 is short and
		// opens the billing screen 55, whose back key returns to 81.
		Phone.set(S, "coins", 40000);
		Phone.key(-6);
		assertEquals(10000, get(S, "coins"));
		assertEquals(1, get(S, "shieldCount"));
		Phone.key(-7);
		Phone.key(-5);
		Phone.key(-6);
		assertEquals(55, Phone.screen());
		Phone.key(-6);
		assertEquals(81, Phone.screen());
		reload();
		assertEquals(10000, get(S, "coins"));
		assertEquals(1, get(S, "shieldCount"));
		Phone.key(-7);
		Phone.key(-7);
		waitFor(10);
	}

	@Test
	public void cAStageWaitsForTheFullVersionUntilTheBillingAnswersPaid() throws Exception {
		toStageMenu();
		while (get("com.GameCanvas", "menuCursor") != 0)
			Phone.key(-1);
		Phone.key(-5);
		waitFor(13);
		Phone.key(-5);
		assertEquals(52, Phone.screen());
		Phone.key(-6);
		assertEquals(13, Phone.screen());
		assertFalse((Boolean) Phone.get(S, "fullVersion"));
		// The finally puts billing back to unpaid even when an assertion fails, so later code in
		// this session finds it as it was.
		Phone.call("billing.Billing", "setPaid", true);
		try {
			Phone.key(-5);
			assertEquals(52, Phone.screen());
			Phone.key(-6);
		} finally {
			Phone.call("billing.Billing", "setPaid", false);
		}
		assertEquals(13, Phone.screen());
		assertTrue((Boolean) Phone.get(S, "fullVersion"));
		Phone.key(-5);
		waitFor(18);
	}
}
