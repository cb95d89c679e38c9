package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** A stage from the map through the story, the loading bar and the race to the result and back to the map. */
public class RaceTest {
	static final String C = "com.GameCanvas", S = "com.GameState";

	static int get(String cls, String name) throws Exception {
		return (Integer) Phone.get(cls, name);
	}

	@Test
	public void aWonStageIsClearedOnTheMap() throws Exception {
		Phone.toMenu();
		// A fixed seed for the race's random events.
		Phone.set("app.gfx.GameMedia", "random", new Random(5));
		Phone.key(-5);
		assertTrue(Phone.reach(13, -5, 10));
		// A car upgraded in the shop and one bought shield; the full version is bought at the first stage.
		((int[][]) Phone.get(S, "upgradeLevels"))[0] = new int[] { 12, 12, 12 };
		Phone.set(S, "shieldCount", 1);
		// The offer on screen 52 completes only when the billing answers paid.
		Phone.call("billing.Billing", "setPaid", true);
		Phone.key(-5);
		assertEquals(52, Phone.screen());
		Phone.key(-5);
		assertTrue(Phone.reach(18, -5, 5));
		assertTrue(Phone.reach(92, -5, 30));
		assertTrue((Boolean) ((boolean[]) Phone.get(S, "storySeen"))[0]);
		// Frames of 10 ms instead of 80, so that the laps take seconds: the race counts frames, not time.
		Phone.set(C, "frameIntervalMs", 10L);
		while (Phone.screen() == 92)
			Thread.sleep(20);
		// The race: the shield is taken, tip pages are turned with fire, otherwise the nitro key is pressed.
		while (Phone.screen() == 20) {
			if ((Boolean) Phone.get(C, "dialogOpen"))
				Phone.key(-6);
			else
				Phone.key(get(C, "racePhase") == 2 ? -5 : -1);
		}
		assertEquals(30, Phone.screen());
		Object race = Phone.get(C, "raceScene");
		Object car = race.getClass().getField("player").get(race);
		int[] laps = (int[]) car.getClass().getField("lapTimes").get(car);
		int total = (Integer) car.getClass().getField("totalTime").get(car);
		assertEquals(laps[0] + laps[1] + laps[2], total);
		assertEquals(total, get(C, "elapsedTicks"));
		assertEquals(total, ((int[]) Phone.get(S, "bestTimes"))[0]);
		// The bought shield is used up in the race.
		assertEquals(0, get(S, "shieldCount"));
		// Within the first three: cleared, perfect and a crown's 5000 coins when first, and the next stage open.
		int rank = get(C, "finishPlace");
		assertTrue((Boolean) Phone.get(C, "raceWon"));
		assertArrayEquals(new boolean[] { true, false }, Arrays.copyOf((boolean[]) Phone.get(S, "stageCleared"), 2));
		assertEquals(rank == 1, ((boolean[]) Phone.get(S, "stagePerfect"))[0]);
		// Assumes no coins before the race. For example, place 2 pays 5000 and place 1 pays 6000 +
		// 5000.
		assertEquals((7 - rank) * 1000 + (rank == 1 ? 5000 : 0), get(S, "coins"));
		assertTrue(((boolean[]) Phone.get(S, "stageOpen"))[1]);
		Phone.key(-5);
		assertEquals(13, Phone.screen());
	}
}
