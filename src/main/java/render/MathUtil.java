package render;

// 16.16 fixed-point trigonometry on whole degrees, and the geometry of the race.
// Heading h drives along (-sin h, -cos h) in (x, z): 0 goes to -z (up the minimap), 90 to -x (a left turn).
public final class MathUtil {
	private static int[] sines = new int[360];
	public static long[][] translation;
	public static long[][] rotationX;
	public static long[][] rotationY;
	private static Vector3 hit = new Vector3();

	static {
		// sin and cos in 2.30, turned by one degree at a time
		long c = 1L << 30;
		long s = 0;
		for (int i = 0; i < 360; i++) {
			// Kept as 16.16: adding half of 2^14 before the shift rounds, so sines[90] comes out
			// near 65536.
			sines[i] = (int) ((s + 8192) >> 14);
			// The constants are cos 1° and sin 1° in 2.30; each step turns the (c, s) pair by one
			// degree with integer arithmetic only.
			long t = (c * 1073578288L - s * 18739379L) >> 30;
			// s needs the old c, so the new c waits in t until both are computed.
			s = (c * 18739379L + s * 1073578288L) >> 30;
			c = t;
		}
	}

	public static int wrapAngle(int a) {
		// Java's % keeps the sign, hence the extra 360: -30 gives 330, 725 gives 5.
		return (a % 360 + 360) % 360;
	}

	public static int sin(int a) {
		return sines[wrapAngle(a)];
	}

	public static int cos(int a) {
		// cos a is sin(a + 90).
		return sines[wrapAngle(a + 90)];
	}

	// A car's step in the map frame (x, -z) is (-v * cosOf(h), v * sinOf(h)) >> 16.
	public static int cosOf(int h) {
		// cosOf gives sin and sinOf cos, matching the step formula: at h = 90 the step is (-v, 0),
		// towards -x.
		return sin(h);
	}

	public static int sinOf(int h) {
		return cos(h);
	}

	// Heading of the map-frame vector (x, y), where y = -z.
	public static int angleTo(long x, long y) {
		int best = 0;
		long most = Long.MIN_VALUE;
		for (int h = 0; h < 360; h++) {
			// Scores each heading by the dot product with its direction (-sin h, cos h); the best
			// of the 360 wins, so results are whole degrees and (0, 0) gives 0.
			long d = y * sines[(h + 90) % 360] - x * sines[h];
			if (d > most) {
				most = d;
				best = h;
			}
		}
		return best;
	}

	// Heading along the vector, or -1 when it has no horizontal part.
	public static int angleOf(Vector3 v) {
		return v.x == 0 && v.z == 0 ? -1 : angleTo(v.x, -v.z);
	}

	public static int arcSin(long s) {
		int a = -90;
		// Steps up from -90 while the next degree's sine stays within s (16.16); s of 65536 or
		// more gives 90, s below sin(-89) gives -90.
		while (a < 90 && sin(a + 1) <= s) {
			a++;
		}
		return a;
	}

	// 0..180
	public static int angleDiff(int a, int b) {
		int d = wrapAngle(a - b);
		// angleDiff(10, 350) is 20.
		return d > 180 ? 360 - d : d;
	}

	// Whether "to" lies clockwise from "from" (at a smaller heading).
	public static boolean isClockwise(int from, int to) {
		// isClockwise(30, 10) is true; headings exactly opposite count as not clockwise.
		return wrapAngle(from - to) < 180;
	}

	// Whether the step a0-a1 reaches the segment p-q: starting on its line does not count, ending on it does.
	public static boolean linesCross(Clock a0, Clock a1, Clock p, Clock q) {
		int s = side(p, q, a0);
		// The first test rules out starting on the line; the last needs p and q on opposite sides
		// of the step, or on it.
		return s != 0 && side(p, q, a1) != s && side(a0, a1, p) * side(a0, a1, q) <= 0;
	}

	private static int side(Clock p, Clock q, Clock c) {
		// Cross product sign: 1 on one side of p->q, -1 on the other, 0 on the line.
		long d = (q.x - p.x) * (c.y - p.y) - (q.y - p.y) * (c.x - p.x);
		return d > 0 ? 1 : d < 0 ? -1 : 0;
	}

	// Where the segment a-b meets the plane through p with normal n, or null.
	public static Vector3 intersectPlane(Vector3 a, Vector3 b, Vector3 n, Vector3 p) {
		long den = n.x * (b.x - a.x) + n.y * (b.y - a.y) + n.z * (b.z - a.z);
		long num = n.x * (p.x - a.x) + n.y * (p.y - a.y) + n.z * (p.z - a.z);
		// Rejects a segment parallel to the plane or one meeting it outside a..b, i.e. num/den
		// below 0 or above 1.
		if (den == 0 || num * den < 0 || abs(num) > abs(den)) {
			return null;
		}
		hit.set(a.x + (b.x - a.x) * num / den, a.y + (b.y - a.y) * num / den, a.z + (b.z - a.z) * num / den);
		// The same hit object is returned and overwritten by every call; copy it to keep it.
		return hit;
	}

	// Whether (i, j, k) is a rotation of (0, 1, 2).
	public static boolean isCyclicOrder(int i, int j, int k) {
		// (1, 2, 0) is true, (0, 2, 1) is false.
		return j == (i + 1) % 3 && k == (j + 1) % 3;
	}

	public static long sqrt(long v) {
		if (v <= 0) {
			return 0;
		}
		long x = v;
		// Newton steps on integers from x = v until they stop shrinking, giving floor(sqrt v): 10
		// gives 3; zero and negatives give 0.
		long y = (x + 1) >> 1;
		while (y < x) {
			x = y;
			y = (x + v / x) >> 1;
		}
		return x;
	}

	public static long abs(long v) {
		return v < 0 ? -v : v;
	}

	// Absolute value: the start of the tiled sky strip.
	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static void setTranslation(long x, long y, long z) {
		// Whole units shifted to 16.16: x = 3 gives 196608.
		translation = new long[][] { { 65536, 0, 0, x << 16 }, { 0, 65536, 0, y << 16 }, { 0, 0, 65536, z << 16 } };
	}

	// Turn about the vertical axis (yaw).
	public static void setRotationY(int c, int s) {
		// c and s are the 16.16 cosine and sine of the angle.
		rotationY = new long[][] { { c, 0, s, 0 }, { 0, 65536, 0, 0 }, { -s, 0, c, 0 } };
	}

	// Tilt up or down (pitch).
	public static void setRotationX(int c, int s) {
		rotationX = new long[][] { { 65536, 0, 0, 0 }, { 0, c, -s, 0 }, { 0, s, c, 0 } };
	}
}
