package render;

// A 2-D point: a screen offset from the centre, or a map point (x, -z).
public final class Clock {
	/**
	 * long, so products of coordinate differences in MathUtil.side stay in range.
	 */
	public long x;
	public long y;

	public final void set(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public final void copyFrom(Clock c) {
		set(c.x, c.y);
	}
}
