package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tile puzzle (screens 70 and 71), played with keys through the game's own update. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest {
	static final String C = "com.GameCanvas";

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMenu();
	}

	static int get(String name) throws Exception {
		return (Integer) Phone.get(C, name);
	}

	static int[] ints(String cls, String name) throws Exception {
		return (int[]) Phone.get(cls, name);
	}

	static int[][][][] shapes() throws Exception {
		return (int[][][][]) Phone.get(C, "pieceShapes");
	}

	// Takes piece k from the tray; the cursor is on the board or in the tray.
	static void pick(int k) throws Exception {
		// Zone 1 is the tray.
		while (get("cursorZone") != 1)
			Phone.tap(-2);
		// The tray holds pieces in rows of five, so the row is column / 5. For example, k = 7 is
		// in row 1 at column 7.
		while (get("cursorColumn") / 5 != k / 5)
			Phone.tap(k < 5 ? -1 : -2);
		while (get("cursorColumn") != k)
			Phone.tap(get("cursorColumn") < k ? -4 : -3);
		Phone.tap(-5);
		assertEquals(k, get("heldPiece"));
	}

	// Takes piece k, turns it to orientation o with 0 (flip), 1 and 3 (rotate), moves it to column x, row y, drops it.
	static void place(int k, int o, int x, int y) throws Exception {
		pick(k);
		// Orientations 4 to 7 are 0 to 3 mirrored (see the first test), so flip first, then turn.
		if (o >= 4)
			Phone.tap('0');
		// Orientation 3 is one '1' press instead of three '3' presses, so the loop below skips it.
		if (o % 4 == 3)
			Phone.tap('1');
		for (int i = 0; i < o % 4 && o % 4 != 3; i++)
			Phone.tap('3');
		assertEquals(o, ints(C, "pieceOrientations")[k]);
		// For example, a piece 3 wide placed at column 2 needs the cursor at column 3.
		x += shapes()[o][k][0].length / 2; // the cursor holds the piece by its middle
		y += shapes()[o][k].length / 2;
		while (get("cursorColumn") != x)
			Phone.tap(get("cursorColumn") < x ? -4 : -3);
		while (get("cursorRow") != y)
			Phone.tap(get("cursorRow") < y ? -2 : -1);
		Phone.tap(-5);
	}

	static String cells(int[][] shape) {
		StringBuilder s = new StringBuilder();
		for (int[] row : shape) {
			for (int v : row)
				s.append(v);
			s.append('/');
		}
		return s.toString();
	}

	@Test
	public void aBuildsTheEightFormsOfAPiece() throws Exception {
		Phone.call(C, "initPieces");
		// the L piece: as drawn, turned clockwise, 180, counter-clockwise, then the same mirrored
		String[] forms = { "10/10/11/", "111/100/", "11/01/01/", "001/111/", "01/01/11/", "100/111/", "11/10/10/", "111/001/" };
		for (int o = 0; o < 8; o++)
			assertEquals("form " + o, forms[o], cells(shapes()[o][4]));
	}

	@Test
	public void bPlacesRejectsAndSavesANewPuzzle() throws Exception {
		Phone.call(C, "applyReward", 1, 0); // the tutorial's reward seeds the first saved puzzle
		Phone.tap(-2);
		Phone.tap(-5);
		assertEquals(70, Phone.screen());
		Phone.tap(-6);
		assertEquals(71, Phone.screen());
		int[][] board = (int[][]) Phone.get(C, "puzzleCells");
		int[] pieceStates = ints(C, "pieceStates");
		int[] p = ((int[][]) Phone.get("com.GameText", "SPECIAL_PATTERNS"))[1];

		pick(3); // the bar laid flat with its middle at column 7 runs off the board
		Phone.tap(-4);
		Phone.tap(-4);
		Phone.tap(-4);
		Phone.tap(-5);
		// A drop that runs off the board leaves the piece in the tray and the hand empty.
		assertEquals(0, pieceStates[3]);
		assertEquals(-1, get("heldPiece"));
		// From index 40 the pattern holds orientation, column and row for piece k at 40 + 3k. Only
		// the first 40 entries are compared with the saved puzzle.
		place(0, p[40], p[41], p[42]);
		assertEquals(1, pieceStates[0]);
		assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0, 0, 0 }, board[0]);
		Phone.tap(-5); // lifts the piece under the cursor, then drops it again
		assertEquals(0, get("heldPiece"));
		assertEquals(0, board[0][0]);
		Phone.tap(-5);
		assertEquals(1, board[1][1]);
		place(2, 0, 1, 0); // overlaps piece 0
		assertEquals(0, pieceStates[2]);
		assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0, 0, 0 }, board[0]);
		pick(2);
		Phone.tap('*');
		assertEquals(0, pieceStates[2]);
		Phone.tap('#'); // nothing held
		assertEquals(-1, get("heldPiece"));

		for (int k = 1; k < 9; k++)
			place(k, p[40 + 3 * k], p[41 + 3 * k], p[42 + 3 * k]);
		assertEquals(1, get("puzzleStep"));
		Phone.tap(-5);
		assertEquals(2, get("puzzleStep"));
		// Two, since the tutorial's reward already saved one.
		assertEquals(2, state("puzzleCount"));
		assertTrue(((boolean[]) Phone.get("com.GameState", "specialFound"))[1]);
		Phone.tap(-5);
		Phone.tap(-5);
		assertEquals(70, Phone.screen());
		assertEquals(3000, state("coins"));

		// Zeroed first, so the 2 after load can only have come from the record store.
		Phone.set("com.GameState", "puzzleCount", 0);
		Phone.call("com.GameState", "load");
		assertEquals(2, state("puzzleCount"));
		assertArrayEquals(Arrays.copyOf(p, 40), Arrays.copyOf(((int[][]) Phone.get("com.GameState", "puzzles"))[1], 40));
		assertEquals(3000, state("coins"));
	}

	@Test
	public void cRejectsAPuzzleThatMirrorsASavedOne() throws Exception {
		Phone.tap(-6);
		assertEquals(71, Phone.screen());
		int[] p = ((int[][]) Phone.get("com.GameText", "SPECIAL_PATTERNS"))[1];
		// The mirror of each orientation, read off the eight forms: 0↔4, 1↔7, 2↔6, 3↔5.
		int[] flip = { 4, 7, 6, 5, 0, 3, 2, 1 };
		for (int k = 0; k < 9; k++) {
			int o = p[40 + 3 * k];
			// Mirrored across the 8-column board: a piece 2 wide at column 0 goes to column 6.
			// Mirroring keeps the width, so shapes()[o] gives it.
			place(k, flip[o], 8 - p[41 + 3 * k] - shapes()[o][k][0].length, p[42 + 3 * k]);
		}
		assertEquals(1, get("puzzleStep"));
		Phone.tap(-5);
		assertEquals(3, get("puzzleStep"));
		// The mirror is matched to saved puzzle 1 and not saved again.
		assertEquals(1, get("matchedPuzzle"));
		assertEquals(2, state("puzzleCount"));
		Phone.tap(-5);
		assertEquals(10, Phone.screen());
	}

	static int state(String name) throws Exception {
		return (Integer) Phone.get("com.GameState", name);
	}
}
