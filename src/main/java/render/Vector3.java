/*
 * An integer 3D vector with long components, used for points and for temporary results. minus and
 * cross write into one static scratch vector and return it. Such a result holds only until the
 * next such call anywhere and must be copied to be kept. Rotations and translations load a matrix
 * in MathUtil and apply it through transform.
 */
package render;

public final class Vector3 {
    private static long newX;
    private static long newY;
    private static long newZ;
    public long x;
    public long y;
    public long z;
    /**
     * This vector is shared by all instances and is the object that minus and cross return.
     */
    private static Vector3 scratch = new Vector3();

    public Vector3() {
    }

    public Vector3(long a, long b, long c) {
        set(a, b, c);
    }

    public Vector3(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public final void set(long a, long b, long c) {
        x = a;
        y = b;
        z = c;
    }

    public final void copyFrom(Vector3 src) {
        x = src.x;
        y = src.y;
        z = src.z;
    }

    public final Vector3 minus(Vector3 b) {
        scratch.set(x - b.x, y - b.y, z - b.z);
        return scratch;
    }

    public final long dot(Vector3 b) {
        return x * b.x + y * b.y + z * b.z;
    }

    public final Vector3 cross(Vector3 b) {
        scratch.set(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x);
        return scratch;
    }

    public final void translate(long tx, long ty, long tz) {
        MathUtil.setTranslation(tx, ty, tz);
        transform(MathUtil.translation);
    }

    public final void addTo(Vector3 b) {
        MathUtil.setTranslation(b.x, b.y, b.z);
        transform(MathUtil.translation);
    }

    public final void rotateX(int ang) {
        int cosA = MathUtil.cos(ang);
        int sinA = MathUtil.sin(ang);
        MathUtil.setRotationX(cosA, sinA);
        transform(MathUtil.rotationX);
    }

    public final void rotateY(int ang) {
        int cosA = MathUtil.cos(ang);
        int sinA = MathUtil.sin(ang);
        MathUtil.setRotationY(cosA, sinA);
        transform(MathUtil.rotationY);
    }

    public final long length() {
        return MathUtil.sqrt(x * x + y * y + z * z);
    }

    public final long distance(Vector3 b) {
        return minus(b).length();
    }

    public final long distanceSquared(Vector3 b) {
        // diff is the shared scratch, read here before anything else can overwrite it.
        Vector3 diff = minus(b);
        return diff.x * diff.x + diff.y * diff.y + diff.z * diff.z;
    }

    // Applies a 3x4 fixed-point (16.16) matrix.
    private void transform(long[][] matrix) {
        // New values go to static temporaries first so the updated x does not feed the y and z
        // rows. Each sum is then shifted right by 16 to drop the fixed-point scale.
        newX = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2] * z + matrix[0][3];
        newY = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2] * z + matrix[1][3];
        newZ = matrix[2][0] * x + matrix[2][1] * y + matrix[2][2] * z + matrix[2][3];
        x = newX >> 16;
        y = newY >> 16;
        z = newZ >> 16;
    }
}
