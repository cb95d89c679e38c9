/*
 * Projects and paints 3D meshes for one camera. Each frame, reset empties the queue. projectMesh
 * then clips faces against a plane a focal distance ahead of the eye and queues triangles keyed by
 * squared distance. sortTriangles orders them, and drawTriangles paints from farthest to nearest,
 * either filling triangles or handing owned faces to their mesh. The camera state is origin, angle
 * and tilt; setPosition, moveVertical and setOrientation rederive the eye axes and near point
 * through updateAxes, while turnToward changes only angle.
 */
package render;

import com.GameText;
import app.gfx.GameMedia;
import javax.microedition.lcdui.Graphics;

public final class TriangleRenderer {
    private Vector3 origin;
    private Vector3 position;
    private Vector3 eye;
    private Vector3 rightRay;
    private Vector3 leftRay;
    private Vector3 downRay;
    private Vector3 upRay;
    /**
     * This field is shared by every renderer. setFocal changes it, but each renderer's eye vector
     * picks it up only at that renderer's next updateAxes.
     */
    private static int focal = 64;
    private Vector3 nearPoint = null;
    private int angle;
    private int tilt;
    /**
     * Holds at most 400 queued triangles per frame. depths and sortKeys are indexed by queue
     * position, and drawOrder maps sorted positions back to faces.
     */
    private SpriteSet[] faces = new SpriteSet[400];
    private int[] drawOrder = new int[faces.length];
    private int[] depths = new int[faces.length];
    private int faceCount = 0;
    /**
     * A pool of three-corner faces reused for triangles cut from four-corner faces. spareUsed
     * rises only together with faceCount and both reset together, so it never exceeds faceCount
     * and stays inside the pool.
     */
    private SpriteSet[] spareFaces = new SpriteSet[faces.length];
    private int spareUsed = 0;
    private Clock[] tmpPoints = new Clock[3];
    private Vector3[] corners = new Vector3[3];
    private Clock tmpProjected = new Clock();
    private static Vector3 tmpCenter = new Vector3();
    private long maxCoord;
    private int[] sortKeys = new int[faces.length];
    /**
     * These index buffers are static, so every renderer shares the corner classification scratch.
     */
    private static int[] frontIdx = new int[3];
    private static int[] backIdx = new int[3];
    private Vector3 tmpA = new Vector3();
    private Vector3 tmpB = new Vector3();
    private Vector3 tmpC = new Vector3();
    private Vector3 tmpD = new Vector3();
    private Vector3 tmpE = new Vector3();
    private Vector3 normal = new Vector3();

    public TriangleRenderer(int index) {
        origin = new Vector3();
        position = new Vector3();
        eye = new Vector3();
        rightRay = new Vector3();
        leftRay = new Vector3();
        downRay = new Vector3();
        upRay = new Vector3();
        nearPoint = new Vector3();
        angle = 0;
        tilt = 0;
        updateAxes();
        for (int i = 0; i < tmpPoints.length; i++) {
            tmpPoints[i] = new Clock();
            corners[i] = new Vector3();
        }
    }

    public static void setFocal(int focal) {
        TriangleRenderer.focal = focal;
    }

    /**
     * MathUtil.angleOf yields -1 when there is no heading, and then nothing changes. Tilt is
     * arcSin of y/len in 16.16 fixed point: for (3,4,0), len is 5 and the argument is 4*65536/5 =
     * 52428, about 0.8. A zero length keeps the old tilt.
     */
    public final void setOrientation(Vector3 vec) {
        long len = vec.length();
        int heading = MathUtil.angleOf(vec);
        if (heading == -1) return;
        angle = heading;
        if (len != 0L) {
            tilt = MathUtil.arcSin((vec.y << 16) / len);
        }
        updateAxes();
    }

    /**
     * Turns the heading two thirds of the shorter way round toward target. From 350 toward 10,
     * diff is -340, the short way is 20, turn is 40/3 = 13 and the heading becomes 3. From 10
     * toward 100, the turn is 60, giving 70.
     */
    public final void turnToward(Vector3 target) {
        int aimAngle = MathUtil.angleOf(target);
        if (aimAngle == -1) return;
        int diff = aimAngle - angle;
        int turn = 0;
        int absDiff;
        if ((absDiff = Math.abs(diff)) > 180) {
            int dist = 360 - absDiff;
            turn = (dist << 1) / 3;
            if (diff > 0) turn = -turn;
        } else if (diff != 0) {
            turn = (absDiff << 1) / 3;
            if (diff <= 0) turn = -turn;
        }
        // Adding 360 keeps the sum nonnegative, since a turn never exceeds 120, so % leaves a
        // heading in 0..359. eye and nearPoint keep the old heading until the next call that runs
        // updateAxes.
        angle += turn + 360;
        angle %= 360;
    }

    // Queues the mesh's faces, splitting those that cross the plane in front of the eye.
    public final void projectMesh(Checkpoint mesh) {
        if (mesh.sprites == null) return;
        for (int i = 0; i < mesh.sprites.length; i++) {
            SpriteSet quad = mesh.sprites[i];
            // A face is dropped only when no vertex has a positive dot with eye measured from
            // nearPoint, that is, when every vertex lies on or behind the near plane.
            boolean allBehind = true;
            for (int v = 0; v < quad.vertices.length; v++) {
                Vector3 offset = quad.vertices[v].minus(nearPoint);
                if (offset.dot(eye) > 0L) {
                    allBehind = false;
                    break;
                }
            }
            if (allBehind) continue;
            // A face with an owner is queued whole without clipping, and its first three vertices
            // set the depth.
            if (quad.owner != null) {
                corners[0].copyFrom(quad.vertices[0]);
                corners[1].copyFrom(quad.vertices[1]);
                corners[2].copyFrom(quad.vertices[2]);
                addFace(quad);
            } else {
                normal.copyFrom(quad.vertices[1].minus(quad.vertices[0]).cross(quad.vertices[2].minus(quad.vertices[1])));
                long dRight = normal.dot(rightRay);
                long dLeft = normal.dot(leftRay);
                long dDown = normal.dot(downRay);
                long dUp = normal.dot(upRay);
                if (dRight <= 0L || dLeft <= 0L) {
                    if (dDown <= 0L || dUp <= 0L) {
                        // A four-corner face is handled as triangles (v0,v1,v2) and (v2,v3,v0),
                        // and a three-corner face yields only the first.
                        for (int t = 0; t <= quad.vertices.length - 3; t++) {
                            if (t == 0) {
                                corners[0].copyFrom(quad.vertices[0]);
                                corners[1].copyFrom(quad.vertices[1]);
                                corners[2].copyFrom(quad.vertices[2]);
                            } else if (t == 1) {
                                corners[0].copyFrom(quad.vertices[2]);
                                corners[1].copyFrom(quad.vertices[3]);
                                corners[2].copyFrom(quad.vertices[0]);
                            } else {
                                System.out.println("[NOT ALLOWED]");
                            }
                            // Sorts this triangle's corner indices, in ascending order, into those
                            // in front of the near plane and those on or behind it.
                            int frontCount = 0;
                            int backCount = 0;
                            for (int corner = 0; corner < 3; corner++) {
                                Vector3 toCorner = corners[corner].minus(nearPoint);
                                if (toCorner.dot(eye) > 0L) frontIdx[frontCount++] = corner;
                                else backIdx[backCount++] = corner;
                            }
                            if (frontCount == 3) {
                                addFace(quad);
                                // Moves on to the next triangle of the same face.
                                continue;
                            }
                            // With A and B in front and C behind, D is where edge B-C meets the
                            // plane and E is where A-C does. The visible part A,B,D,E is queued as
                            // triangles A,B,D and A,D,E. If D is not found, neither triangle is
                            // queued; if only E is missing, only the first is.
                            if (frontCount == 2) {
                                // A, B and C are copied out because corners is overwritten with
                                // the first output triangle before the second is built.
                                tmpA.copyFrom(corners[frontIdx[0]]);
                                tmpB.copyFrom(corners[frontIdx[1]]);
                                tmpC.copyFrom(corners[backIdx[0]]);
                                Vector3 p;
                                if ((p = MathUtil.intersectPlane(tmpB, tmpC, eye, nearPoint)) != null) {
                                    tmpD.copyFrom(p);
                                    // inOrder chooses which of two vertex orders is emitted, based
                                    // on how the three source corner indices run.
                                    boolean inOrder = MathUtil.isCyclicOrder(frontIdx[0], frontIdx[1], backIdx[0]);
                                    corners[0].copyFrom(tmpA);
                                    if (inOrder) {
                                        corners[1].copyFrom(tmpB);
                                        corners[2].copyFrom(tmpD);
                                    } else {
                                        corners[1].copyFrom(tmpD);
                                        corners[2].copyFrom(tmpB);
                                    }
                                    addFace(quad);
                                    if ((p = MathUtil.intersectPlane(tmpA, tmpC, eye, nearPoint)) != null) {
                                        tmpE.copyFrom(p);
                                        corners[0].copyFrom(tmpA);
                                        if (inOrder) {
                                            corners[1].copyFrom(tmpD);
                                            corners[2].copyFrom(tmpE);
                                        } else {
                                            corners[1].copyFrom(tmpE);
                                            corners[2].copyFrom(tmpD);
                                        }
                                        addFace(quad);
                                    }
                                }
                                continue;
                            }
                            // With no corner in front, the triangle is skipped. With one, A stays
                            // and the triangle is cut down to A plus the crossing points on A-B
                            // and A-C.
                            if (frontCount != 1) continue;
                            tmpA.copyFrom(corners[frontIdx[0]]);
                            tmpB.copyFrom(corners[backIdx[0]]);
                            tmpC.copyFrom(corners[backIdx[1]]);
                            boolean inOrder = MathUtil.isCyclicOrder(frontIdx[0], backIdx[0], backIdx[1]);
                            Vector3 p;
                            if ((p = MathUtil.intersectPlane(tmpA, tmpB, eye, nearPoint)) != null) {
                                tmpD.copyFrom(p);
                                if ((p = MathUtil.intersectPlane(tmpA, tmpC, eye, nearPoint)) != null) {
                                    tmpE.copyFrom(p);
                                    corners[0].copyFrom(tmpA);
                                    if (inOrder) {
                                        corners[1].copyFrom(tmpD);
                                        corners[2].copyFrom(tmpE);
                                    } else {
                                        corners[1].copyFrom(tmpE);
                                        corners[2].copyFrom(tmpD);
                                    }
                                    addFace(quad);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void drawTriangles(Graphics g) {
        // Walks the sorted order from the end, so the largest keys (the farthest faces, and kinds
        // -1 and -2) are painted first and nearer faces over them.
        for (int idx = faceCount - 1; idx >= 0; --idx) {
            SpriteSet face = faces[drawOrder[idx]];
            for (int v = 0; v < 3; v++) {
                // project returns one shared Clock, so each result is copied before the next call.
                // x is then shifted to the screen centre, and y is flipped so that positive camera
                // y points up the screen.
                tmpPoints[v].copyFrom(project(face.vertices[v]));
                tmpPoints[v].x = tmpPoints[v].x + GameMedia.screenWidth / 2;
                tmpPoints[v].y = GameMedia.screenHeight / 2 - tmpPoints[v].y;
            }
            // An owned face paints its mesh instead of a triangle. The mesh gets the centre x and
            // bottom y of the projected bounding box, with the box height as scale.
            if (face.owner != null) {
                Checkpoint mesh = face.owner;
                int minX = (int) tmpPoints[0].x;
                int maxX = (int) tmpPoints[0].x;
                int minY = (int) tmpPoints[0].y;
                int maxY = (int) tmpPoints[0].y;
                for (int v = 1; v < 3; v++) {
                    if (tmpPoints[v].x < minX) minX = (int) tmpPoints[v].x;
                    if (tmpPoints[v].x > maxX) maxX = (int) tmpPoints[v].x;
                    if (tmpPoints[v].y < minY) minY = (int) tmpPoints[v].y;
                    if (tmpPoints[v].y > maxY) {
                        maxY = (int) tmpPoints[v].y;
                    }
                }
                mesh.screenX = (minX + maxX) >> 1;
                mesh.screenY = maxY;
                mesh.scale = maxY - minY;
                // Types 51 and 52 take the first size index s for which the height exceeds
                // scaleHeights[s]*3/4. Types 53, 54 and 80 use 2/5 of it, and type 100 paints with
                // no sizing. A height of 30 against scaleHeights[s] = 32 passes, since 32*3/4 =
                // 24. With no passing index, or any other type, nothing is drawn.
                switch (mesh.type) {
                    case 51:
                    case 52:
                        for (int s = 0; s < GameText.scaleHeights.length; s++) {
                            if (mesh.scale > GameText.scaleHeights[s] * 3 / 4) {
                                mesh.setSize(s);
                                mesh.paint(g);
                                mesh.endPaint();
                                break;
                            }
                        }
                        break;
                    case 53:
                    case 54:
                    case 80:
                        for (int s = 0; s < GameText.scaleHeights.length; s++) {
                            if (mesh.scale > (GameText.scaleHeights[s] << 1) / 5) {
                                mesh.setSize(s);
                                mesh.paint(g);
                                mesh.endPaint();
                                break;
                            }
                        }
                        break;
                    case 100:
                        mesh.paint(g);
                        break;
                }
                continue;
            }
            // maxCoord is the largest absolute screen coordinate of the triangle. Any triangle
            // past 800000, such as one with a corner saturated by project at z = 0, is skipped
            // instead of being passed to fillTriangle.
            maxCoord = 0L;
            if (maxCoord < Math.abs(tmpPoints[0].x)) {
                maxCoord = MathUtil.abs(tmpPoints[0].x);
            }
            if (maxCoord < Math.abs(tmpPoints[1].x)) {
                maxCoord = MathUtil.abs(tmpPoints[1].x);
            }
            if (maxCoord < Math.abs(tmpPoints[2].x)) {
                maxCoord = MathUtil.abs(tmpPoints[2].x);
            }
            if (maxCoord < Math.abs(tmpPoints[0].y)) {
                maxCoord = MathUtil.abs(tmpPoints[0].y);
            }
            if (maxCoord < Math.abs(tmpPoints[1].y)) {
                maxCoord = MathUtil.abs(tmpPoints[1].y);
            }
            if (maxCoord < Math.abs(tmpPoints[2].y)) {
                maxCoord = MathUtil.abs(tmpPoints[2].y);
            }
            if (maxCoord > 800000L) continue;
            // The clip is reset to the full screen for each triangle so that a clip left on g by
            // earlier drawing does not cut it.
            g.setClip(0, 0, GameMedia.screenWidth, GameMedia.screenHeight);
            g.setColor(face.color);
            g.fillTriangle((int) tmpPoints[0].x, (int) tmpPoints[0].y, (int) tmpPoints[1].x, (int) tmpPoints[1].y, (int) tmpPoints[2].x,
                    (int) tmpPoints[2].y);
        }
    }

    /**
     * drawOrder starts as the identity, so sortKeys[i] pairs with face i. Sorting ascending leaves
     * the nearest face at position 0.
     */
    public final void sortTriangles() {
        for (int i = 0; i < faceCount; i++) {
            drawOrder[i] = i;
        }
        // Faces of kind -1 and -2 are pushed far back in the draw order.
        for (int i = 0; i < faceCount; i++) {
            if (faces[drawOrder[i]].kind == -1 || faces[drawOrder[i]].kind == -2) {
                // Adding 500000000 places these after every ordinary face whose depth is below
                // that offset, so they are painted before, and beneath, the rest.
                sortKeys[i] = depths[i] + 500000000;
                continue;
            }
            sortKeys[i] = depths[i];
        }
        // With no faces, the call is quickSort(0, -1), which does nothing.
        quickSort(0, faceCount - 1);
    }

    /**
     * Partitions around the key at lo, swapping sortKeys and drawOrder together so each key stays
     * with its face, then drops the pivot into position r. It recurses on the left part and loops
     * on the right, so only one side adds stack depth.
     */
    private void quickSort(int lo, int hi) {
        while (lo < hi) {
            int pivotVal = sortKeys[lo];
            int pivotIdx = drawOrder[lo];
            int l = lo;
            int r = hi + 1;
            while (true) {
                while (l + 1 < sortKeys.length && sortKeys[++l] < pivotVal) {
                }
                while (r - 1 >= 0 && sortKeys[--r] > pivotVal) {
                }
                if (l >= r) {
                    break;
                }
                int tmp = sortKeys[l];
                sortKeys[l] = sortKeys[r];
                sortKeys[r] = tmp;
                int tmpIdx = drawOrder[l];
                drawOrder[l] = drawOrder[r];
                drawOrder[r] = tmpIdx;
            }
            sortKeys[lo] = sortKeys[r];
            sortKeys[r] = pivotVal;
            drawOrder[lo] = drawOrder[r];
            drawOrder[r] = pivotIdx;
            quickSort(lo, r - 1);
            lo = r + 1;
        }
    }

    /**
     * Moves vec into camera space by subtracting origin and undoing heading then tilt, the reverse
     * of updateAxes, then scales by focal over |z|. With focal 64, angle and tilt 0, a relative
     * point (32, 16, -128) gives (16, 8). At z = 0, each coordinate saturates to ±2147483647 or
     * stays 0.
     */
    public final Clock project(Vector3 vec) {
        Vector3 rel = vec.minus(origin);
        rel.rotateY(-angle);
        rel.rotateX(-tilt);
        long px;
        long py;
        long sz;
        if ((sz = rel.z) != 0L) {
            px = focal * rel.x / Math.abs(sz);
            py = focal * rel.y / Math.abs(sz);
        } else {
            if (rel.x == 0L) px = 0L;
            else if (rel.x > 0L) px = 2147483647L;
            else px = -2147483647L;
            if (rel.y == 0L) py = 0L;
            else if (rel.y > 0L) py = 2147483647L;
            else py = -2147483647L;
        }
        tmpProjected.set(px, py);
        return tmpProjected;
    }

    /**
     * Empties the frame's queue. Spare triangles stay allocated and are handed out again from
     * index 0.
     */
    public final void reset() {
        faceCount = 0;
        spareUsed = 0;
    }

    /**
     * Depth is the squared distance from origin to the midpoint of corners 0 and 2, cast to int,
     * so callers fill corners first. A three-corner face is queued as itself. A four-corner face
     * is queued as a pooled triangle copied from corners with the source kind and color. Past 400
     * queued faces, further ones are dropped with a console message.
     */
    private void addFace(SpriteSet tri) {
        if (faceCount >= depths.length) {
            System.out.println("[BUFFER OVERFLOWED]");
            return;
        }
        tmpCenter.set((corners[0].x + corners[2].x) >> 1, (corners[0].y + corners[2].y) >> 1, (corners[0].z + corners[2].z) >> 1);
        int depth = (int) origin.distanceSquared(tmpCenter);
        if (tri.vertices.length == 3) {
            faces[faceCount] = tri;
        } else if (tri.vertices.length == 4) {
            // Spares are created on first use and kept across frames.
            if (spareFaces[spareUsed] == null) {
                spareFaces[spareUsed] = new SpriteSet(3, 0, 0);
            }
            faces[faceCount] = spareFaces[spareUsed];
            spareUsed++;
            faces[faceCount].vertices[0].copyFrom(corners[0]);
            faces[faceCount].vertices[1].copyFrom(corners[1]);
            faces[faceCount].vertices[2].copyFrom(corners[2]);
            faces[faceCount].kind = tri.kind;
            faces[faceCount].color = tri.color;
        } else {
            System.out.println("[MESH IS NOT A TRIANGLE OR A RECTANGLE!]");
        }
        depths[faceCount] = depth;
        faceCount++;
    }

    /**
     * Shifts the camera along y, then refreshes position and the axes derived from origin.
     */
    public final void moveVertical(int dy) {
        origin.translate(0L, dy, 0L);
        position.copyFrom(origin);
        updateAxes();
    }

    public final void setPosition(Vector3 vec) {
        origin.copyFrom(vec);
        position.copyFrom(origin);
        updateAxes();
    }

    /**
     * Returns the internal position object itself. Changing it alters what later getPosition calls
     * report, but not origin.
     */
    public final Vector3 getPosition() {
        return position;
    }

    public final int getAngle() {
        return angle;
    }

    /**
     * eye starts as (0,0,-focal), looking down negative z, and is tilted and then turned to match
     * the camera. The four rays are eye turned 45 degrees each way about Y and X. nearPoint is
     * origin plus eye, the point from which projectMesh measures the near plane.
     */
    private void updateAxes() {
        eye.set(0L, 0L, -focal);
        eye.rotateX(tilt);
        eye.rotateY(angle);
        rightRay.copyFrom(eye);
        leftRay.copyFrom(eye);
        downRay.copyFrom(eye);
        upRay.copyFrom(eye);
        rightRay.rotateY(-45);
        leftRay.rotateY(45);
        downRay.rotateX(-45);
        upRay.rotateX(45);
        nearPoint.copyFrom(origin);
        nearPoint.addTo(eye);
    }

    /**
     * Drops the buffers and axes. Any later call that reaches them throws NullPointerException.
     */
    public final void release() {
        origin = null;
        eye = null;
        rightRay = null;
        leftRay = null;
        downRay = null;
        upRay = null;
        nearPoint = null;
        faces = null;
        drawOrder = null;
        depths = null;
    }
}
