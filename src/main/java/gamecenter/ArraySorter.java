package gamecenter;

import java.util.Arrays;
import java.util.Comparator;

/** Sorts an array in place. */
public class ArraySorter {
	public static void sort(Object[] array, Comparator comparator) {
		// Arrays.sort on objects is stable, so equal items keep their order.
		Arrays.sort(array, comparator);
	}
}
