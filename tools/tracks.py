#!/usr/bin/env python3
"""Writes the 12 race tracks, src/main/resources/res/track/t<i>.bin, in the form com.Player2.setState(45) reads:
node count, then per node its right and left road edge (x, z) and its faces, all big-endian, coordinates halved.
Run: python3 tools/tracks.py"""
import math, os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res', 'track')
STEP, WIDTH = 1100, 700  # world units between node lines, road width
# Closed control loops (x, z in thousands of world units) smoothed by a cubic B-spline; the start is near the first point.
LOOPS = [
    [(-7, 0), (-7, -5), (-3, -8), (3, -8), (7, -5), (7, 0), (7, 5), (3, 8), (-3, 8), (-7, 5)],
    [(-8, 2), (-8, -4), (-4, -7), (2, -6), (4, -2), (8, -3), (10, 1), (8, 6), (2, 7), (-4, 7)],
    [(-9, 0), (-8, -8), (0, -8), (6, -8), (8, -4), (6, 0), (2, 1), (0, 4), (-1, 8), (-5, 9), (-8, 6)],
    [(-9, -3), (-6, -7), (0, -6), (4, -8), (9, -6), (9, 0), (5, 2), (6, 6), (2, 8), (-4, 7), (-8, 4)],
    [(-5, -4), (0, -9), (5, -4), (9, 4), (6, 8), (-6, 8), (-9, 4)],
    [(-9, -6), (-3, -7), (3, -7), (9, -6), (9, 2), (5, 7), (2, 3), (-1, 7), (-4, 3), (-8, 6)],
    [(-9, 0), (-6, -9), (4, -9), (9, -6), (8, -2), (0, -3), (-3, 0), (0, 3), (8, 2), (9, 6), (4, 9), (-6, 9)],
    [(0, -10), (4, -5), (10, -3), (6, 2), (6, 9), (0, 6), (-6, 9), (-6, 2), (-10, -3), (-4, -5)],
    [(-10, 8), (-10, -9), (10, -9), (10, -3), (-3, -4), (-4, 0), (-3, 3), (10, 2), (10, 9)],
    [(-9, -8), (-3, -8), (-1, -4), (3, -8), (9, -8), (9, 8), (3, 8), (1, 4), (-3, 8), (-9, 8)],
    [(-3, -9), (3, -9), (8, -6), (8, -1), (4, 2), (5, 8), (-5, 8), (-4, 2), (-8, -1), (-8, -6)],
    [(-10, 0), (-10, -9), (-2, -9), (2, -5), (6, -9), (11, -7), (11, -2), (5, 1), (11, 4), (10, 9), (0, 8), (-4, 4), (-10, 7)],
]


def spline(p, n=60):
    out = []
    for i in range(len(p)):
        a, b, c, d = (p[(i + k - 1) % len(p)] for k in range(4))
        for j in range(n):
            t = j / n
            w = ((1 - t) ** 3, 3 * t ** 3 - 6 * t * t + 4, -3 * t ** 3 + 3 * t * t + 3 * t + 1, t ** 3)
            out.append(tuple(1000 * sum(wk * q[e] for wk, q in zip(w, (a, b, c, d))) / 6 for e in (0, 1)))
    return out


def track(loop):
    pts = spline(loop)
    arc = [0]
    for i in range(len(pts)):
        arc.append(arc[-1] + math.dist(pts[i], pts[(i + 1) % len(pts)]))
    n = round(arc[-1] / STEP)
    nodes, j = [], 0
    for k in range(n):  # equal arc steps; centre, forward and left (left of heading h is (fz, -fx))
        s = k * arc[-1] / n
        while arc[j + 1] < s:
            j += 1
        c, q = pts[j], pts[(j + 1) % len(pts)]
        f = ((q[0] - c[0]) / math.dist(c, q), (q[1] - c[1]) / math.dist(c, q))
        nodes.append((c, f, (f[1], -f[0])))
    data = struct.pack('>h', n)
    for k, (c, f, l) in enumerate(nodes):
        at = lambda lat, fwd: (round((c[0] + l[0] * lat + f[0] * fwd) / 2), round((c[1] + l[1] * lat + f[1] * fwd) / 2))
        ang = round(math.degrees(math.atan2(-f[0], -f[1]))) % 360
        faces = []  # (x, z, 1, d, angle, sub) for signs and item boxes, (x, z, 0, w, h, d, angle, sub) for pads
        if k % 3 == 1:  # a roadside sign, outside the wall
            faces.append(struct.pack('>hhbbhb', *at((k % 2 * 2 - 1) * (WIDTH // 2 + 250), 0), 1, 0, ang, 1))
        if k % 11 == 8:  # a row of item boxes
            faces += [struct.pack('>hhbbhb', *at(x, STEP // 2), 1, 0, 0, 2) for x in (-240, -80, 80, 240)]
        if k % 11 == 3 and k > 6:  # boost pad A or B
            faces.append(struct.pack('>hhbbbbhb', *at(150 - k % 2 * 300, STEP // 2), 0, 50, 1, 100, ang, k // 11 % 2))
        if k % 11 == 6 and k > 6:  # oil
            faces.append(struct.pack('>hhbbbbhb', *at(200 - k % 2 * 400, STEP // 2), 0, 40, 1, 60, ang, 4))
        if k % 22 == 17:  # mushroom
            faces.append(struct.pack('>hhbbbbhb', *at(0, STEP // 2), 0, 40, 20, 40, ang, 5))
        p, q = at(-WIDTH // 2, 0), at(WIDTH // 2, 0)
        data += struct.pack('>hhhhb', *p, *q, len(faces)) + b''.join(faces)
    return data


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for i, loop in enumerate(LOOPS):
        open(os.path.join(OUT, 't%d.bin' % i), 'wb').write(track(loop))
