package render;

public final class Segment {
    public Vector3 start;
    public Vector3 end;
    public Vector3 midpoint;
    public Checkpoint[] faces;

    public Segment(Vector3 s, Vector3 e) {
        start = s;
        end = e;
        midpoint = new Vector3((start.x + end.x) >> 1, (start.y + end.y) >> 1, (start.z + end.z) >> 1);
    }

    public final void addTriangle(Vector3 c2, Vector3 c3, int color) {
        Checkpoint block = new Checkpoint(-1, -1);
        block.setGeometry(new int[][]{{(int) start.x, (int) start.y, (int) start.z}, {(int) end.x, (int) end.y, (int) end.z}, {(int) c3.x, (int) c3.y, (int) c3.z},
                {(int) c2.x, (int) c2.y, (int) c2.z}}, new int[][]{{0, 1, 2, 3}}, new int[]{color});
        addFace(block);
    }

    public final void addWallQuad(Vector3 wallIn, Vector3 wallOut, int startY, int endY, int colorTop, int colorSide) {
        int segLen = (int) start.distance(end);
        Vector3 before = pointAt(-10000 / segLen);
        Vector3 after = pointAt(100 + 10000 / segLen);
        int wallLen = (int) wallIn.distance(wallOut);
        Vector3 outerStart = new Vector3(wallIn.x - (wallOut.x - wallIn.x) * 100L / wallLen, wallIn.y - (wallOut.y - wallIn.y) * 100L / wallLen,
                wallIn.z - (wallOut.z - wallIn.z) * 100L / wallLen);
        Vector3 outerEnd = new Vector3(wallIn.x + (wallOut.x - wallIn.x) * (wallLen + 100) / wallLen, wallIn.y + (wallOut.y - wallIn.y) * (wallLen + 100) / wallLen,
                wallIn.z + (wallOut.z - wallIn.z) * (wallLen + 100) / wallLen);
        Checkpoint block = new Checkpoint(-2, -1);
        block.setGeometry(new int[][]{{(int) start.x, (int) start.y + 80, (int) start.z}, {(int) start.x, (int) start.y, (int) start.z},
                {(int) wallIn.x, (int) wallIn.y, (int) wallIn.z}, {(int) wallIn.x, (int) wallIn.y + 80, (int) wallIn.z}, {(int) end.x, (int) end.y + 80, (int) end.z},
                {(int) end.x, (int) end.y, (int) end.z}, {(int) wallOut.x, (int) wallOut.y, (int) wallOut.z}, {(int) wallOut.x, (int) wallOut.y + 80, (int) wallOut.z},
                {(int) before.x, (int) before.y + 80, (int) before.z}, {(int) outerStart.x, (int) outerStart.y + 80, (int) outerStart.z},
                {(int) after.x, (int) after.y + 80, (int) after.z}, {(int) outerEnd.x, (int) outerEnd.y + 80, (int) outerEnd.z}}, new int[][]{{0, 1, 2, 3}, {4, 5, 6, 7},
                {0, 8, 9, 3}, {4, 10, 11, 7}}, new int[]{colorTop, colorTop, colorSide, colorSide});
        addFace(block);
    }

    private Vector3 pointAt(int percent) {
        return new Vector3(start.x + (end.x - start.x) * percent / 100L, start.y + (end.y - start.y) * percent / 100L, start.z + (end.z - start.z) * percent / 100L);
    }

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
