package render;

// One face of a mesh (3 or 4 vertices). With an owner it is that object's billboard.
public final class SpriteSet {
	public Vector3[] vertices;
	public Part[] parts;
	public Checkpoint owner;
	public int kind;
	public int color;

	public SpriteSet(int count, int kind, int color) {
		// Each vertex is its own object, so parts can move it in place.
		vertices = new Vector3[count];
		for (int i = 0; i < count; i++) {
			vertices[i] = new Vector3();
		}
		this.kind = kind;
		this.color = color;
	}

	// Places one billboard vertex: offset times size, turned by the angle, moved to the position.
	public static final class Part {
		private Vector3 vertex;
		private int x, y, z, depth, height, width, angle;

		Part(Vector3 vertex) {
			this.vertex = vertex;
		}

		public final void setOffset(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public final void setSize(int depth, int height, int width) {
			this.depth = depth;
			this.height = height;
			this.width = width;
		}

		public final void setAngle(int angle) {
			this.angle = angle;
		}

		public final void setPosition(Vector3 p) {
			// Offset steps times size: offset (1, 1, 0) with width 10 and height 20 gives (10, 20,
			// 0) before the turn.
			vertex.set(x * width, y * height, z * depth);
			// Turned before it is moved, so the angle turns it about the position, not the world
			// origin.
			vertex.rotateY(angle);
			vertex.addTo(p);
		}
	}
}
