package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial (32) with its fragment lesson (72), and a stage story (18) with its skip dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	static final String C = "com.GameCanvas";

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu();
	}

	static int get(String cls, String name) throws Exception {
		return (Integer) Phone.get(cls, name);
	}

	// Moves the fragment's cursor on screen 72 to column x, row y.
	static void moveTo(int x, int y) throws Exception {
		while (get(C, "cursorColumn") != x)
			Phone.tap(get(C, "cursorColumn") < x ? -4 : -3);
		while (get(C, "cursorRow") != y)
			Phone.tap(get(C, "cursorRow") < y ? -2 : -1);
	}

	@Test
	public void aTutorialRunsToItsReward() throws Exception {
		Phone.tap(-2);
		Phone.tap(-5); // the puzzle item, with no saved puzzle yet
		assertEquals(32, Phone.screen());
		assertTrue(Phone.reach(72, -5, 60));

		// The lesson is given the fragment of stage 7 (piece 6, lying upright) to try it first as drawn, flat, on its spot.
		int piece = ((int[]) Phone.get("com.GameText", "fragmentOrder"))[6];
		int[] at = (int[]) Phone.get("com.GameText", "piecePlacements");
		int x = at[piece * 3 + 1], y = at[piece * 3 + 2];
		// Each placement holds orientation, column and row. This fragment lies in orientation 1.
		assertEquals(1, at[piece * 3]);
		// The lesson's target is set to this fragment and its spot.
		Phone.set(C, "targetPiece", piece);
		Phone.set(C, "targetOrientation", 1);
		Phone.set(C, "targetColumn", x);
		Phone.set(C, "targetRow", y);
		int[][][][] shapes = (int[][][][]) Phone.get(C, "pieceShapes");
		Phone.tap(-5);
		// Orientation 0 is rejected, so the step stays 1.
		moveTo(x + shapes[0][piece][0].length / 2, y + shapes[0][piece].length / 2);
		Phone.tap(-5);
		assertEquals(1, get(C, "puzzleStep"));
		// '3' turns the piece to orientation 1.
		Phone.tap('3');
		moveTo(x + shapes[1][piece][0].length / 2, y + shapes[1][piece].length / 2);
		Phone.tap(-5);
		assertEquals(2, get(C, "puzzleStep"));
		Phone.tap(-5);
		assertEquals(32, Phone.screen());

		// Presses -5 until the tutorial has finished, for at most 60 s.
		for (long end = System.currentTimeMillis() + 60000; !(Boolean) Phone.get(C, "finished") && System.currentTimeMillis() < end;)
			Phone.key(-5);
		Phone.tap(-5);
		assertEquals(10, Phone.screen());
		int[] first = ((int[][]) Phone.get("com.GameText", "SPECIAL_PATTERNS"))[0];
		// Zeroed first, so the 1 after load shows the tutorial saved pattern 0.
		Phone.set("com.GameState", "puzzleCount", 0);
		Phone.call("com.GameState", "load");
		assertEquals(1, get("com.GameState", "puzzleCount"));
		assertArrayEquals(first, ((int[][]) Phone.get("com.GameState", "puzzles"))[0]);
	}

	@Test
	public void bStoryTurnsPagesAndItsSkipCostsCoins() throws Exception {
		Phone.call("billing.Billing", "setPaid", true);
		Phone.tap(-5);
		Phone.tap(-5); // 106: play without the challenge zone
		assertTrue(Phone.reach(11, 0, 3));
		assertTrue(Phone.reach(18, -5, 20)); // the map, the full-version offer, then the first stage
		assertTrue(Phone.get("com.GameState", "fullVersion").equals(true));

		// Turns pages until the story is past its first line.
		while (get(C, "lineIndex") == 0)
			Phone.key(-5);
		Phone.tap(-7); // back: skip the story?
		assertTrue((Boolean) Phone.get(C, "dialogOpen"));
		Phone.tap(-6); // yes, without coins: the coin offer
		assertEquals(55, Phone.screen());
		Phone.tap(-7);
		Phone.set("com.GameState", "coins", 60000);
		Phone.tap(-6);
		assertTrue(Phone.reach(92, 0, 3));
		// Skipping cost 50000: 60000 → 10000.
		assertEquals(10000, get("com.GameState", "coins"));
		assertTrue(((boolean[]) Phone.get("com.GameState", "storySeen"))[0]);
	}
}
