package com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's headless phone and reaches into it the way its own code does. */
final class Phone {
	/**
	 * Set by start() and reused by every other helper; null only before the first start in this
	 * JVM.
	 */
	static MIDlet midlet;

	static void start() throws Exception {
		// Set before the emulator starts, so it runs without opening any window.
		System.setProperty("java.awt.headless", "true");
		// Only the first start gets a fresh temporary home. Later starts in the same JVM keep it,
		// so what the emulator wrote there stays.
		if (midlet == null)
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		Headless.main(new String[] { "com.MainMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// key() and tap() send keys to the current displayable, so wait until the game has shown
		// one.
		while (Display.getDisplay(midlet).getCurrent() == null)
			Thread.sleep(50);
	}

	static Class<?> type(String name) throws Exception {
		// Loaded through the running MIDlet's class loader, so the statics read and written are
		// the ones the game itself uses.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Object get(String cls, String name) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		// Static fields only: the receiver is null.
		return f.get(null);
	}

	static void set(String cls, String name, Object value) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object call(String cls, String name, Object... args) throws Exception {
		for (Method m : type(cls).getDeclaredMethods()) {
			// Matches by name and argument count only. With several such overloads, whichever
			// getDeclaredMethods lists first is called.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int screen() throws Exception {
		// The current screen number is bonusCounts at index bonusCount.
		return ((int[]) get("com.GameCanvas", "bonusCounts"))[(Integer) get("com.GameCanvas", "bonusCount")];
	}

	static void key(int code) throws Exception {
		Object canvas = Display.getDisplay(midlet).getCurrent();
		Method down = type("com.GameCanvas").getDeclaredMethod("keyPressed", int.class);
		Method up = type("com.GameCanvas").getDeclaredMethod("keyReleased", int.class);
		down.setAccessible(true);
		up.setAccessible(true);
		down.invoke(canvas, code);
		up.invoke(canvas, code);
		// A fixed pause instead of waiting for a frame, so a slow frame can still be pending when
		// this returns.
		Thread.sleep(250);
	}

	/** Presses the key and waits until the game's frame that took it has ended. */
	static void tap(int code) throws Exception {
		// Taken before the key goes in, so a changed animTick means a frame has ended since.
		Object tick = get("com.GameCanvas", "animTick");
		Object canvas = Display.getDisplay(midlet).getCurrent();
		for (String name : new String[] { "keyPressed", "keyReleased" }) {
			Method m = type("com.GameCanvas").getDeclaredMethod(name, int.class);
			m.setAccessible(true);
			m.invoke(canvas, code);
		}
		// Done once the game has cleared pressedKeys and animTick has moved on. Only sleep time
		// counts toward the 5000 ms limit, so the real wait can be longer.
		for (int ms = 0; (Integer) get("com.GameCanvas", "pressedKeys") != 0 || tick.equals(get("com.GameCanvas", "animTick")); ms += 2) {
			if (ms > 5000)
				throw new IllegalStateException("the game stopped");
			Thread.sleep(2);
		}
	}

	/** Starts the game and goes from the splash (music on) through the intro to the main menu. */
	static void toMenu() throws Exception {
		start();
		// The splash is left with -6 within 10 s, then -5 leads through the intro to screen 10
		// within 60 s.
		if (!reach(2, -6, 10) || !reach(10, -5, 60))
			throw new AssertionError("the main menu was not reached");
		Thread.sleep(1000);
	}

	/** Presses the key until the screen is reached, for at most the given seconds. */
	static boolean reach(int target, int code, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			if (screen() == target)
				return true;
			key(code);
		}
		// One last look after the deadline, because the last key may have reached the screen.
		return screen() == target;
	}
}
