/*
 * Keeps player progress in static fields and moves it to and from four records of the record
 * store. One method, record, lists each record's fields in order and serves both ways: the io
 * helpers read from in while it is set and write to out otherwise, so loading and saving share one
 * field order. load resets progress, then reads every stored record; write builds one record's
 * bytes and stores them.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;

// Player progress, kept in the record store "kart": record 1 player, 2 stages and best times,
// 3 upgrades, 4 puzzles.
public final class GameState {
	public static int selectedCar, currentStage, stageRow, stageCol, coins, shieldCount, score;
	public static int puzzleCount, puzzleCursor;
	public static boolean firstLaunch = true, trialMode = true, fullVersion, bonusActive;
	public static boolean[] carUnlocked = new boolean[9], storySeen = new boolean[12], tipShown = new boolean[10];
	public static boolean[] stageOpen = new boolean[12], stageCleared = new boolean[12], stagePerfect = new boolean[12];
	public static boolean[] specialFound = new boolean[GameText.SPECIAL_PATTERNS.length];
	public static int[] bestTimes = new int[12];
	public static int[][] upgradeLevels = new int[9][3];
	// the 9 pieces fill the board in 54 ways that differ by more than a flip
	public static int[][] puzzles = new int[54][67];
	/**
	 * Shared by record and the io helpers: a non-null in means reading, so load must clear it
	 * before anything is written.
	 */
	private static DataInputStream in;
	private static DataOutputStream out;

	// Loads the saved progress.
	public static void load() {
		resetProgress();
		try {
			// Any failure is swallowed: fields read before it keep their loaded values, the rest
			// keep the reset ones.
			RecordStore rs = RecordStore.openRecordStore("kart", true);
			for (int id = 1; id <= rs.getNumRecords(); id++) {
				in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
				record(id);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		in = null;
	}

	// A new adventure: only the first car, no stage, coin, upgrade or best time. Puzzles stay.
	public static void resetProgress() {
		// score, tipShown, firstLaunch, fullVersion, trialMode and the puzzle data are left as
		// they are.
		selectedCar = currentStage = stageRow = stageCol = coins = shieldCount = 0;
		bonusActive = false;
		for (int i = 0; i < 12; i++) {
			stageOpen[i] = stageCleared[i] = stagePerfect[i] = storySeen[i] = false;
			bestTimes[i] = 0;
		}
		for (int i = 0; i < 9; i++) {
			carUnlocked[i] = i == 0;
			// Each car starts at its base levels, e.g. car 4 at speed 5, acceleration 2, safety 1.
			System.arraycopy(GameText.upgradeBase[i], 0, upgradeLevels[i], 0, 3);
		}
	}

	public static void save() {
		// Rewrites records 1 to 3; record 4 is written by savePuzzles or when it is first created.
		for (int id = 1; id < 4; id++)
			write(id);
	}

	public static void saveRecords() {
		write(2);
	}

	public static void saveUpgrades() {
		write(3);
	}

	public static void savePuzzles() {
		write(4);
	}

	private static void write(int id) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("kart", true);
			// Fills a new or short store up to record 4 in id order, each with the current values,
			// so setRecord has a record to replace.
			while (rs.getNumRecords() < 4) {
				byte[] b = bytes(rs.getNumRecords() + 1);
				rs.addRecord(b, 0, b.length);
			}
			byte[] b = bytes(id);
			rs.setRecord(id, b, 0, b.length);
		} catch (Exception e) {
		} finally {
			try {
				// If opening failed, rs is still null and the exception from closing is caught
				// here.
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private static byte[] bytes(int id) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		out = new DataOutputStream(b);
		record(id);
		return b.toByteArray();
	}

	// Writes the fields of a record, or reads them back while loading.
	private static void record(int id) throws IOException {
		switch (id) {
		case 1:
			coins = io(coins);
			shieldCount = io(shieldCount);
			score = io(score);
			selectedCar = io(selectedCar);
			currentStage = io(currentStage);
			firstLaunch = io(firstLaunch);
			fullVersion = io(fullVersion);
			io(carUnlocked);
			io(storySeen);
			io(tipShown);
			break;
		case 2:
			bonusActive = io(bonusActive);
			io(stageOpen);
			io(stageCleared);
			io(stagePerfect);
			io(bestTimes);
			break;
		case 3:
			for (int i = 0; i < 9; i++)
				io(upgradeLevels[i]);
			break;
		default:
			// puzzleCount comes first so that on loading it is known before the loop reads that
			// many 67-value rows.
			puzzleCount = io(puzzleCount);
			io(specialFound);
			for (int i = 0; i < puzzleCount; i++)
				io(puzzles[i]);
		}
	}

	private static int io(int v) throws IOException {
		if (in == null) {
			out.writeInt(v);
			return v;
		}
		return in.readInt();
	}

	private static boolean io(boolean v) throws IOException {
		// Booleans are stored as the ints 1 or 0; any non-zero value loads as true.
		return io(v ? 1 : 0) != 0;
	}

	private static void io(int[] a) throws IOException {
		for (int i = 0; i < a.length; i++)
			a[i] = io(a[i]);
	}

	private static void io(boolean[] a) throws IOException {
		for (int i = 0; i < a.length; i++)
			a[i] = io(a[i]);
	}
}
