/*
 * Builds the geometry of one stretch of track from two edge points. The constructor fixes start,
 * end and their integer midpoint. addRoadQuad and addWallQuad each pair this edge with the next
 * segment's edge, build a Checkpoint and append it to faces through addFace. setFaces can replace
 * the whole face array.
 */
package render;

public final class Segment {
    public Vector3 start;
    public Vector3 end;
    public Vector3 midpoint;
    public Checkpoint[] faces;

    public Segment(Vector3 s, Vector3 e) {
        start = s;
        end = e;
        // The arithmetic shift halves each sum and rounds toward negative infinity, so a sum of 3
        // gives 1 and a sum of -3 gives -2.
        midpoint = new Vector3((start.x + end.x) >> 1, (start.y + end.y) >> 1, (start.z + end.z) >> 1);
    }

    public final void addRoadQuad(Vector3 nextStart, Vector3 nextEnd, int color) {
        Checkpoint block = new Checkpoint(-1, -1);
        // The corners run start, end, nextEnd, nextStart, so the single face {0,1,2,3} goes round
        // the quad between this edge and the next.
        block.setGeometry(new int[][]{{(int) start.x, (int) start.y, (int) start.z}, {(int) end.x, (int) end.y, (int) end.z}, {(int) nextEnd.x, (int) nextEnd.y, (int) nextEnd.z},
                {(int) nextStart.x, (int) nextStart.y, (int) nextStart.z}}, new int[][]{{0, 1, 2, 3}}, new int[]{color});
        addFace(block);
    }

    public final void addWallQuad(Vector3 nextStart, Vector3 nextEnd, int startY, int endY, int colorTop, int colorSide) {
        int width = (int) start.distance(end);
        // The percentages come from integer division, so the overhang is about 100 units. A width
        // of 300 gives -33 percent, which is 99 units before start. A zero width throws
        // ArithmeticException.
        Vector3 before = pointAt(-10000 / width);
        Vector3 after = pointAt(100 + 10000 / width);
        int nextWidth = (int) nextStart.distance(nextEnd);
        // This point is 100 units before nextStart along the next edge, and outerEnd lands 100
        // units past nextEnd. Both use long arithmetic and divide by nextWidth, so a zero-length
        // next edge also throws.
        Vector3 outerStart = new Vector3(nextStart.x - (nextEnd.x - nextStart.x) * 100L / nextWidth, nextStart.y - (nextEnd.y - nextStart.y) * 100L / nextWidth,
                nextStart.z - (nextEnd.z - nextStart.z) * 100L / nextWidth);
        Vector3 outerEnd = new Vector3(nextStart.x + (nextEnd.x - nextStart.x) * (nextWidth + 100) / nextWidth, nextStart.y + (nextEnd.y - nextStart.y) * (nextWidth + 100) / nextWidth,
                nextStart.z + (nextEnd.z - nextStart.z) * (nextWidth + 100) / nextWidth);
        Checkpoint block = new Checkpoint(-2, -1);
        // Vertices 0-7 are the four edge points at their own height and raised by 80, and vertices
        // 8-11 are the overhang points raised by 80. Faces {0,1,2,3} and {4,5,6,7} stand along
        // each side, and the other two reach outward at the raised height. The first two faces
        // take colorTop and the last two take colorSide.
        block.setGeometry(new int[][]{{(int) start.x, (int) start.y + 80, (int) start.z}, {(int) start.x, (int) start.y, (int) start.z},
                {(int) nextStart.x, (int) nextStart.y, (int) nextStart.z}, {(int) nextStart.x, (int) nextStart.y + 80, (int) nextStart.z}, {(int) end.x, (int) end.y + 80, (int) end.z},
                {(int) end.x, (int) end.y, (int) end.z}, {(int) nextEnd.x, (int) nextEnd.y, (int) nextEnd.z}, {(int) nextEnd.x, (int) nextEnd.y + 80, (int) nextEnd.z},
                {(int) before.x, (int) before.y + 80, (int) before.z}, {(int) outerStart.x, (int) outerStart.y + 80, (int) outerStart.z},
                {(int) after.x, (int) after.y + 80, (int) after.z}, {(int) outerEnd.x, (int) outerEnd.y + 80, (int) outerEnd.z}}, new int[][]{{0, 1, 2, 3}, {4, 5, 6, 7},
                {0, 8, 9, 3}, {4, 10, 11, 7}}, new int[]{colorTop, colorTop, colorSide, colorSide});
        addFace(block);
    }

    private Vector3 pointAt(int percent) {
        return new Vector3(start.x + (end.x - start.x) * percent / 100L, start.y + (end.y - start.y) * percent / 100L, start.z + (end.z - start.z) * percent / 100L);
    }

    /**
     * Keeps the given array, then removes each null by copying into an array one shorter. The i--
     * rechecks the same index, which now holds the next entry. If there are no nulls, faces is the
     * caller's array itself.
     */
    public final void setFaces(Checkpoint[] arrBlock) {
        faces = arrBlock;
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] == null) {
                if (faces != null) {
                    Checkpoint[] shorter = new Checkpoint[faces.length - 1];
                    System.arraycopy(faces, 0, shorter, 0, i);
                    System.arraycopy(faces, i + 1, shorter, i, faces.length - 1 - i);
                    faces = shorter;
                }
                i--;
            }
        }
    }

    /**
     * Appends by copying into an array one longer, so n appends copy about n*n/2 entries in all.
     * On a null array, the first append starts a one-element array.
     */
    public final void addFace(Checkpoint f) {
        Checkpoint[] arrBlock;
        if (faces == null) {
            (arrBlock = new Checkpoint[1])[0] = f;
        } else {
            arrBlock = new Checkpoint[faces.length + 1];
            System.arraycopy(faces, 0, arrBlock, 0, faces.length);
            arrBlock[faces.length] = f;
        }
        faces = arrBlock;
    }
}
