package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race itself, driven tick by tick the way screens 92 and 20 drive it (setState while loading, then update),
 * while the game waits on its first screen. Keys are the game's key bits: 1 up, 4 left, 16 fire.
 */
public class RaceRulesTest {
	static final String C = "com.GameCanvas";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// Races need the archive, so wait until the game has loaded it. Progress then starts
		// empty.
		while (Phone.get(C, "archive") == null)
			Thread.sleep(50);
		Phone.call("com.GameState", "resetProgress");
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static int i(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	static Field field(Object o, String name) throws Exception {
		// Walks up the superclasses and rethrows once the root class has no such field.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		// Unlike field(), this looks only at the object's own class, not at inherited methods.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new NoSuchMethodException(name);
	}

	// A new race on the first stage, loaded as screen 92 loads it; the countdown is over.
	static Object race() throws Exception {
		// A fixed seed makes every race in this class play out the same way.
		Phone.set("app.gfx.GameMedia", "random", new Random(3));
		Phone.set(C, "finishPlace", 0);
		Object race = Phone.type("com.Player2").getConstructor().newInstance();
		Phone.set(C, "raceScene", race);
		// The loading steps screen 92 runs, in order, before the first update.
		for (int step = 1; step <= 100; step++)
			call(race, "setState", step);
		Phone.set(C, "raceFrame", 50);
		return race;
	}

	// One frame of screen 20 with the given keys pressed; the car alone when given.
	static void tick(Object race, Object car, int keys) throws Exception {
		// Both set, so checks on held keys and on new presses both see them.
		Phone.set(C, "pressedKeys", keys);
		Phone.set(C, "latchedKeys", keys);
		// With a car given, only that car moves. The others stand still.
		call(car == null ? race : car, "update");
		// Screen 20 advances the frame count after each update. The race reads it.
		Phone.set(C, "raceFrame", (Integer) Phone.get(C, "raceFrame") + 1);
	}

	static Object[] cars(Object race) throws Exception {
		return (Object[]) get(race, "racers");
	}

	@Test
	public void aRaceRunsToTheFinish() throws Exception {
		// Set before race(), to show that a new race turns the shield off.
		Phone.set(C, "shieldActive", true);
		Object race = race();
		assertEquals(false, Phone.get(C, "shieldActive"));
		Object me = get(race, "player");
		assertEquals(6, cars(race).length);
		Object sky = Phone.call("app.gfx.GameMedia", "loadImage", "/bg_town", false);
		Phone.set(C, "background", sky);
		// paint needs the background and its size.
		Phone.set(C, "bgStep", sky.getClass().getMethod("getWidth").invoke(sky));
		Phone.set(C, "imageHeight", sky.getClass().getMethod("getHeight").invoke(sky));
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		// Start boost on the first tick, an item fired now and then, no steering: the walls lead the car round.
		for (int t = 0; !(Boolean) get(me, "finished"); t++) {
			assertTrue(t < 4000);
			// Key 1 on tick 0 only, fire (16) on every 40th tick. The race must finish within 4000
			// ticks.
			tick(race, null, t == 0 ? 1 : t % 40 == 0 ? 16 : 0);
			call(race, "paint", g);
		}
		int[] laps = (int[]) get(me, "lapTimes");
		assertEquals(3, laps.length);
		// The lap index is 0-based and stays at 2 once the third lap ends.
		assertEquals(2, i(me, "lap"));
		assertTrue(laps[0] > 0 && laps[1] > 0 && laps[2] > 0);
		assertEquals(i(race, "raceTicks"), i(me, "totalTime"));
		assertEquals(laps[0] + laps[1] + laps[2], i(me, "totalTime"));
		// What the result screen is given.
		assertEquals(3, Phone.get(C, "racePhase"));
		assertSame(laps, Phone.get(C, "lapTimes"));
		assertEquals(i(me, "totalTime"), Phone.get(C, "elapsedTicks"));
		assertEquals(i(me, "rank") + 1, Phone.get(C, "finishPlace"));
		assertEquals(i(me, "rank") < 3, Phone.get(C, "raceWon"));
	}

	@Test
	public void ranksFollowLapsAndSegmentsAndLapsAreCountedAtTheLine() throws Exception {
		Object race = race();
		Object[] cars = cars(race);
		int n = i(race, "pointCount");
		// Expected order: car 3 has finished, so it ranks first. Then lap 1 segment 9, lap 1
		// segment 5, lap 1 segment 2, lap 0 segment n-1, lap 0 segment 3.
		int[][] laps = { { 1, 5 }, { 0, n - 1 }, { 1, 9 }, { 2, 0 }, { 0, 3 }, { 1, 2 } };
		for (int k = 0; k < 6; k++) {
			set(cars[k], "lap", laps[k][0]);
			set(cars[k], "segment", laps[k][1]);
		}
		set(cars[3], "finished", true);
		set(cars[3], "rank", 0);
		call(race, "updateRanks");
		int[] ranks = { 2, 4, 1, 0, 5, 3 };
		for (int k = 0; k < 6; k++)
			assertEquals(ranks[k], i(cars[k], "rank"));

		// The player just before the line: crossing it ends a lap, crossing it on the last lap ends the race.
		race = race();
		Object me = get(race, "player");
		Object last = ((Object[]) get(race, "nodes"))[n - 1];
		for (int lap = 0; lap < 3; lap++) {
			call(me, "setSegment", n - 1);
			call(get(me, "location"), "copyFrom", get(last, "midpoint"));
			set(race, "raceTicks", 100 * (lap + 1));
			// Crossing the line takes the segment back to 0. Allowed 100 ticks.
			for (int t = 0; i(me, "segment") != 0; t++) {
				assertTrue(t < 100);
				tick(race, me, 0);
			}
			assertEquals(lap == 2, get(me, "finished"));
			assertEquals(Math.min(lap + 1, 2), i(me, "lap"));
			assertEquals(100, ((int[]) get(me, "lapTimes"))[lap]);
		}
		assertEquals(300, i(me, "totalTime"));
		// Stage 0's best time is kept in the progress.
		assertEquals(300, ((int[]) Phone.get("com.GameState", "bestTimes"))[0]);
	}

	// Whether p lies in the quad a0 a1 b1 b0 of the map (x, z), its edges counted in.
	static boolean inside(Object p, Object... quad) throws Exception {
		int sign = 0;
		for (int k = 0; k < 4; k++) {
			Object a = quad[k], b = quad[(k + 1) % 4];
			long ax = (Long) get(a, "x"), az = (Long) get(a, "z");
			// A cross product tells which side of edge a→b p lies on. Zero means p is on the edge
			// and is skipped. p is inside when every nonzero result has the same sign, so either
			// winding works for a convex quad.
			long d = ((Long) get(b, "x") - ax) * ((Long) get(p, "z") - az) - ((Long) get(b, "z") - az) * ((Long) get(p, "x") - ax);
			if (d != 0 && sign != 0 && (d > 0) != (sign > 0))
				return false;
			if (d != 0)
				sign = (int) Long.signum(d);
		}
		return true;
	}

	@Test
	public void wallsKeepASteeringCarOnTheTrack() throws Exception {
		Object race = race();
		Object me = get(race, "player");
		Object[] nodes = (Object[]) get(race, "nodes");
		int hits = 0;
		// A run-up with no key (steering alone never moves a standing car), then left pressed on each of 150 ticks,
		// then right, and so on.
		for (int t = 0; t < 800; t++) {
			int speed = i(me, "speed");
			// 20 ticks with no key, then 4 and 8 take turns every 150 ticks.
			tick(race, null, t < 20 ? 0 : t / 150 % 2 == 0 ? 4 : 8);
			if ((Boolean) get(me, "hitLeft") || (Boolean) get(me, "hitRight")) {
				hits++;
				// A wall hit must slow the car, unless it was already below twice minSpeed.
				assertTrue(speed < 2 * i(me, "minSpeed") || i(me, "speed") < speed);
			}
			int s = i(me, "prevSegment");
			boolean on = false;
			// The car may already be past prevSegment, so that quad and the next two count.
			for (int k = s; k < s + 3; k++) {
				Object a = nodes[k % nodes.length], b = nodes[(k + 1) % nodes.length];
				on |= inside(get(me, "location"), get(a, "start"), get(b, "start"), get(b, "end"), get(a, "end"));
			}
			assertTrue("off the track at tick " + t, on);
		}
		assertTrue(hits > 10);
		assertTrue(i(me, "segment") > 5);
	}

	@Test
	public void itemsActOnTheCarsTheyAimAt() throws Exception {
		Object race = race();
		Object[] cars = cars(race);
		Object me = get(race, "player");
		for (int k = 0; k < 6; k++) {
			set(cars[k], "rank", k);
			set(cars[k], "boost", 4000);
		}
		set(me, "rank", 2);
		// Lightning (2) spins the cars ahead, the second item moves up.
		set(me, "heldItem", 2);
		set(me, "spareItem", 4);
		tick(race, me, 16);
		for (Object car : cars) {
			boolean ahead = i(car, "rank") < 2;
			assertEquals(ahead, get(car, "isSpun"));
			assertEquals(ahead, i(car, "slowTimer") > 0);
			// Lightning takes 1000 nitro from each car ahead of the player.
			assertEquals(ahead ? 3000 : 4000, i(car, "boost"));
		}
		assertEquals(4, i(me, "heldItem"));
		assertEquals(-1, i(me, "spareItem"));
		// The nitro bottle (4) doubles the nitro.
		int boost = i(me, "boost");
		tick(race, me, 16);
		// Doubled but capped at 10000.
		assertEquals(Math.min(10000, boost * 2), i(me, "boost"));
		assertEquals(-1, i(me, "heldItem"));
		// The shield (1) keeps off attacks for a while.
		set(me, "heldItem", 1);
		tick(race, me, 16);
		assertEquals(150, i(me, "invulnerableTimer"));
		// The mine (0) stays where it was dropped and shocks the next car that runs over it.
		Object rival = cars[0];
		set(rival, "invulnerableTimer", 0);
		set(me, "heldItem", 0);
		tick(race, me, 16);
		int seg = i(me, "segment");
		Object[] faces = (Object[]) get(((Object[]) get(race, "nodes"))[seg], "faces");
		// The dropped mine is added last to the faces of the player's segment. Its type is 54.
		Object mine = faces[faces.length - 1];
		assertEquals(54, i(mine, "type"));
		call(rival, "setSegment", seg);
		call(get(rival, "location"), "copyFrom", get(mine, "location"));
		set(rival, "angle", i(me, "angle"));
		int before = i(rival, "boost");
		tick(race, rival, 0);
		assertTrue(i(rival, "shockTimer") > 0);
		// The rival was ahead, so lightning left it 3000. A fifth is lost: 3000 → 2400.
		assertEquals(before * 4 / 5, i(rival, "boost"));
		// The mine is removed once it has gone off.
		assertFalse(java.util.Arrays.asList((Object[]) get(((Object[]) get(race, "nodes"))[seg], "faces")).contains(mine));
	}

	@Test
	public void aWonStageIsMarkedOpensTheNextAndPays() throws Exception {
		Object canvas = javax.microedition.lcdui.Display.getDisplay(Phone.midlet).getCurrent();
		String S = "com.GameState";
		Phone.call(S, "resetProgress");
		boolean[] cleared = (boolean[]) Phone.get(S, "stageCleared"), perfect = (boolean[]) Phone.get(S, "stagePerfect");
		boolean[] open = (boolean[]) Phone.get(S, "stageOpen");
		// First on stage 4 (index 3) the first time: cleared, perfect with the first crown's 5000, stage 5 open,
		// and its stone fragment (2) to place.
		Phone.set(S, "currentStage", 3);
		Phone.set(C, "finishPlace", 1);
		Phone.set(C, "raceWon", true);
		// Stage 4 opens stage 5 (index 4).
		call(canvas, "applyRaceResult", true);
		assertTrue(cleared[3] && perfect[3] && open[4]);
		// Place 1 pays 6000, plus the 5000 crown the first time.
		assertEquals(6000 + 5000, Phone.get(S, "coins"));
		assertEquals(2, Phone.get(C, "fragmentIndex"));
		// Third there the next time: coins only, no fragment.
		Phone.set(C, "finishPlace", 3);
		call(canvas, "applyRaceResult", true);
		// Place 3 pays 4000.
		assertEquals(11000 + 4000, Phone.get(S, "coins"));
		assertEquals(-1, Phone.get(C, "fragmentIndex"));
		// The secret stages (indexes 9 and 10) are not opened by the stage before them.
		Phone.set(S, "currentStage", 8);
		call(canvas, "applyRaceResult", true);
		// Stage index 8 opens index 11 and skips 9 and 10.
		assertTrue(open[11] && !open[9] && !open[10]);
		// A lost race changes nothing.
		Phone.set(S, "currentStage", 5);
		Phone.set(C, "raceWon", false);
		call(canvas, "applyRaceResult", true);
		assertFalse(cleared[5] || open[6]);
		// 15000 + 4000 from the race on index 8. The lost race adds nothing.
		assertEquals(19000, Phone.get(S, "coins"));
	}
}
