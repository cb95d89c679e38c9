package gamecenter;

import java.util.Comparator;

/** Orders query pairs by name, as the request signature wants them. */
public class ParamComparator implements Comparator {
	public int compare(Object a, Object b) {
		// String.compareTo orders by UTF-16 code units, so uppercase names sort before lowercase.
		return ((QueryParam) a).getName().compareTo(((QueryParam) b).getName());
	}
}
