#!/usr/bin/env python3
"""Writes the animation archive (res/ks/game.bin + game_all.bin, read by app.animation.Animation)
and the placeholder images under src/main/resources/res. Run: python3 tools/make_archive.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
PANEL, EDGE, INK, HI, BLUE, RED, GREEN, WHITE, BLACK, GREY, NIGHT = (
    0xF1EAB1, 0x6B3A10, 0x351F05, 0xFFD800, 0x2E6FD8, 0xD83030, 0x2EA043, 0xFFFFFF, 0, 0x808080, 0x101830)
res, texts = [], []  # resource rows (resId, colour hi, colour lo, w, h) and text strings


def index(table, item):
    if item not in table:
        table.append(item)
    return table.index(item)


def clip(kind, col, w, h, x, y):  # a clip of a frame: resource row, offset of its centre
    return (index(res, (kind, col >> 16, col & 0xFFFF, w, h)), x, y)


def F(c, w, h, x=0, y=0): return clip(6666, c, w, h, x, y)       # filled rectangle
def O(c, w, h, x=0, y=0): return clip(6409, c, w, h, x, y)       # outlined rectangle
def T(c, s, x=0, y=0): return clip(6667 + index(texts, s), c, 0, 0, x, y)  # text
def box(w, h, x=0, y=0, fill=PANEL, edge=EDGE): return [F(fill, w, h, x, y), O(edge, w, h, x, y)]
def btn(s, x=0, y=0, w=64, h=22, fill=BLUE): return box(w, h, x, y, fill, WHITE) + [T(INK if fill == HI else WHITE, s, x, y)]
def keys(n, d, f): return [(d, f(k)) for k in range(n)]            # an action of n keys, d ticks each
def still(*shapes): return [(1, list(shapes))]
def blink(a, b, d=4): return [(d, a), (d, b)]


ITEMS = [(RED, '雷'), (0x40C0FF, '盾'), (HI, '电'), (0xFF8020, '弹'), (GREEN, '氮')]
CAR_W = (56, 42, 32, 24, 16, 10)        # car width per zoom level (0 = nearest)
SIZES = (96, 72, 54, 40, 28, 18)  # billboard height per size level (GameText.scaleHeights)
SKIN = 0xF0C090


def car(m, z):
    W, col = CAR_W[z], (RED, BLUE, GREEN)[m]

    def body(a, k):  # 0 stand, 2 drive, 3 brake, 4-7 / 8-11 steer, 12-20 boost, 21 shock, 22 spin
        s = a - 3 if 4 <= a <= 7 else 7 - a if 8 <= a <= 11 else a - 12 if 13 <= a <= 16 else 16 - a if 17 <= a <= 20 else 0
        w, h = (W * 5 // 8, W) if a == 22 and k else (W, W * 5 // 8)
        sh = [F(BLACK, w // 5 + 1, h // 3 + 1, x, h // 4 - k % 2) for x in (-w // 2 + w // 8, w // 2 - w // 8)]
        sh += [F(WHITE if a == 21 and k else col, w, h * 3 // 4), F(0xC0E0FF, w // 2, h // 4 + 1, s * w // 16, -h // 5)]
        sh += [F(0xFF2020, w // 6 + 1, 2, x, h // 4) for x in (-w // 3, w // 3)] if a == 3 else []
        return sh + ([F(HI, w // 3 + 1, h // 4 + 1, 0, h // 2 + k)] if 12 <= a <= 20 else [])
    return [keys(2, 2, lambda k: body(a, k)) for a in range(23)]


def arrow(a, k):  # 0 up, 1 down, 2 left, 3 right; k moves it on
    o = [(4 * j - 6 - 2 * k) * (1 - 2 * (a % 2)) for j in range(4)]
    return [F(HI, 4 * j + 2, 4, 0, o[j]) if a < 2 else F(HI, 4, 4 * j + 2, o[j], 0) for j in range(4)]


def sized(f): return [still(*f(H)) for H in SIZES]
def face(x, y, c, k): return box(48, 56, x, y, c, EDGE) + [F(BLACK, 6, 6, x + d, y - 8) for d in (-10, 10)] + [F(RED, 14, 2 + 4 * (k % 2), x, y + 14)]
def speak(x, c): return keys(2, 3, lambda k: face(x, 30, c, 1 - k))  # ends with the mouth shut
AREA = [F(0x6090C0, 240, 320)] + box(110, 80, 3, -27)


# Actors by id; each is a list of actions, each action a list of keys (duration in ticks, clips).
A = {}
# race: 0-17 car of model id/6 at zoom id%6, 18-22 / 23-27 roadside sign / tree per track variant (action = size)
for i in range(18): A[i] = car(i // 6, i % 6)
for v in range(5):
    c = (0xE8C020, 0x40A0E0, 0xE06040, 0x80C040, 0xC080E0)[v]
    A[18 + v] = sized(lambda H: [F(GREY, H // 16 + 1, H // 2, 0, H // 4), F(c, H, H // 2, 0, -H // 4), O(WHITE, H, H // 2, 0, -H // 4)])
    A[23 + v] = sized(lambda H: [F(0x704020, H // 6 + 1, H // 3, 0, H // 3), F(c, H * 2 // 3, H * 2 // 3, 0, -H // 6)])
# 28-31 mine hit, 32-35 shield (0 outline, 1 halo, 2 sparks), 36-39 lightning, 40-43 homing bomb; per zoom 0-3
for z in range(4):
    S = CAR_W[z]
    A[28 + z] = [keys(4, 2, lambda k: [F(0xFF8020, S * (k + 2) // 4, S * (k + 2) // 6), F(HI, S * (k + 1) // 6, S * (k + 1) // 8)]),
                 keys(2, 3, lambda k: [F(GREY, S // 4, S // 4, (2 * k - 1) * S // 5, -S // 2), F(0xB0B0B0, S // 5, S // 5, (1 - 2 * k) * S // 6, -S * 2 // 3)]),
                 keys(3, 2, lambda k: [F(GREY, S // (k + 3), S // (k + 3), 0, -S // 2 - 2 * k)])]
    A[32 + z] = [blink([O(0x40E0FF, S + 6, S * 5 // 8 + 6)], [O(WHITE, S + 8, S * 5 // 8 + 8)]),
                 blink([F(0x80E0FF, S + 8, S * 5 // 8 + 8)], [F(0xC0F0FF, S + 10, S * 5 // 8 + 10)]),
                 blink([F(WHITE, 3, 3, -S // 2, -S // 4), F(WHITE, 3, 3, S // 2, S // 4)], [F(WHITE, 3, 3, S // 2, -S // 4), F(WHITE, 3, 3, -S // 2, S // 4)])]
    A[36 + z] = [keys(4, 2, lambda k: [F(HI, 3, S * (k + 1) // 4, (k % 2) * 4 - 2, -S // 2 - S * (k + 1) // 8)]),
                 keys(3, 2, lambda k: [F(HI, 4, 4, (k - 1) * S // 3, -S // 2 - (k % 2) * 4)])]
    A[40 + z] = [blink([F(BLACK, S // 3, S // 3, 0, -S), F(RED, 3, 3, 0, -S - S // 6 - 1)], [F(BLACK, S // 3, S // 3, 0, -S + 2)], 2),
                 keys(4, 2, lambda k: [F(0xFF8020, S * (k + 2) // 3, S * (k + 2) // 4), F(HI, S * (k + 1) // 4, S * (k + 1) // 5)]),
                 blink([F(GREY, S // 2, S // 4, 0, -S // 3)], [F(0xB0B0B0, S // 2 + 4, S // 4, 0, -S // 3 - 2)], 3)]
# 44 dropped mine, 45 item box (action = size), 46 pickup flash (action = zoom), 47 item icons (key = item) / slot
A[44] = sized(lambda H: [F(BLACK, H // 3 + 1, H // 4 + 1), F(RED, H // 8 + 1, H // 8 + 1, 0, -H // 8)])
A[45] = sized(lambda H: box(H // 2 + 1, H // 2 + 1, 0, 0, HI, EDGE) + [F(WHITE, H // 5 + 1, H // 5 + 1)])
A[46] = [keys(4, 2, lambda k: [O(HI, CAR_W[z] * (k + 2) // 4, CAR_W[z] * (k + 2) // 4)]) for z in range(4)]
icons = [(1, box(20, 20, 0, 0, c, WHITE) + [T(WHITE, s)]) for c, s in ITEMS]
A[47] = [icons] * 5 + [blink(box(26, 26, 0, 0, 0x203040, WHITE), box(26, 26, 0, 0, 0x203040, HI), 3)]
# 48: 0-4 pickup, 5-43 race messages (racer events, see Player2.update); 49 wall dust, 50 bump, 51 target, 52/53 racer marks
say = (['%d号车被你炸中' % (i + 1) for i in range(6)] + ['%d号车炸中了你' % (i + 1) for i in range(6)]
       + ['你撞了%d号车' % (i + 1) for i in range(6)] + ['%d号车撞了你' % (i + 1) for i in range(6)])
A[48] = ([keys(6, 2, lambda k: [T(c, '+' + s, 0, -20 - 4 * k)]) for c, s in ITEMS] + [still(T(HI, '你踩中了地雷'))]
         + [still(T(WHITE, '%d号车踩中地雷' % (i + 1))) for i in range(6)] + [still(T(HI, '你使用了闪电'))]
         + [still(T(WHITE, '%d号车使用了闪电' % (i + 1))) for i in range(6)] + [still(T(HI, s)) for s in say] + [still(T(0x40E0FF, '护盾抵挡了攻击'))])
A[49] = [keys(3, 2, lambda k: [F(0xA07040, 4, 4, (2 * (a % 2) - 1) * (24 + 3 * k), 8 - 3 * k), F(HI, 2, 2, (2 * (a % 2) - 1) * (20 + 5 * k), 4)]) for a in range(6)]
A[50] = [keys(3, 2, lambda k: [F(WHITE, 6 + 6 * k, 2), F(WHITE, 2, 6 + 6 * k), F(HI, 3 + k, 3 + k)])]
A[51] = [blink([O(RED, 40, 40), F(RED, 9, 1), F(RED, 1, 9)], [O(RED, 34, 34), F(RED, 9, 1), F(RED, 1, 9)])]
A[52] = [blink([F(HI, 9, 3, 0, -32), F(HI, 5, 2, 0, -30), F(HI, 1, 2, 0, -28)], [F(HI, 9, 3, 0, -34), F(HI, 5, 2, 0, -32), F(HI, 1, 2, 0, -30)])] * 6
A[53] = [still(T(WHITE, str(i + 1), 0, -32)) for i in range(6)]
# HUD: 54 countdown / nitro start, 55 nitro bar (key = level), 56 speedometer, 57 HUD frame and rank trend,
# 58 finish result, 59 tip panel, 93 lap banners
A[54] = [[(14, box(64, 40, 0, 0, NIGHT, HI) + [T(HI, s)]) for s in ('3', '2', '1', '开始!')],
         keys(4, 5, lambda k: box(120, 28, 0, 0, NIGHT, HI) + [T((HI, WHITE)[k % 2], '氮气加速!')])]
A[55] = [keys(21, 1, lambda i: [O(WHITE, 202, 8), F(0x00C0FF, 10 * i, 6, 5 * i - 100)])]
A[56] = [still(T(WHITE, '速度', 14, -4)), still(*box(40, 26, 14, 17, BLACK, WHITE))]
A[57] = [still(*box(50, 18, -55, -137, NIGHT, WHITE) + box(84, 18, 72, -132, NIGHT, WHITE) + box(50, 18, 72, -92, NIGHT, WHITE)
               + [T(WHITE, '名次', -98, -137), T(WHITE, '时间', 72, -150), T(WHITE, '圈数', 72, -110)]),
         still(F(GREEN, 9, 3, -20, -136), F(GREEN, 5, 3, -20, -139)), still(F(GREY, 9, 2, -20, -138)),
         still(F(RED, 9, 3, -20, -139), F(RED, 5, 3, -20, -136))]
A[58] = [still(*box(160, 30, 0, 0, NIGHT, HI) + [T(HI, s)]) for s in ('完成比赛!', '比赛失败')]
A[59] = [still(*box(220, 92, 0, -70))]
# menus: 60 soft-key marks, 61 loading bar, 62 arrows, 63 menu board, 67-75 race menu items (0 idle, 1 chosen, 2 leave)
A[60] = [still(*box(10, 10, 0, 0, RED, WHITE)), still(*box(10, 10, 0, 0, GREEN, WHITE))]
A[61] = [blink([F(0x404040, 480, 8), F(HI, 240, 8, -120), F(RED, 16, 8, 0, -8)], [F(0x404040, 480, 8), F(HI, 240, 8, -120), F(RED, 16, 8, 0, -9)], 2)]
A[62] = [keys(3, 2, lambda k: arrow(a, k)) for a in range(4)]
A[63] = [still(*box(180, 190, 0, -22))]  # its outline is the last clip: it leaves the menu text area open
for i, s in ((74, '开始比赛'), (67, '任务奖励'), (71, '音乐设置'), (72, '帮助关于'), (75, '返回菜单')):
    A[i] = [blink(btn(s, 0, 42, 120, 28), btn(s, 0, 42, 124, 30), 4), keys(4, 2, lambda k: btn(s, 0, 42, 120, 28, (HI, BLUE)[k % 2])),
            keys(3, 2, lambda k: btn(s, 0, 42, 120 - 40 * k, 28))]
# 76 sound prompt, 77 rewards, 78 volume, 79 help, 80 area menu, 82 shop, 83 upgrades, 85 stage map, 86 area map
A[76] = [still(*box(210, 150, 0, 20) + [T(INK, '是否开启音乐?', 0, -10)]), still(*btn('开启', 0, 0, 70, 26, GREEN)), still(*btn('关闭', 0, 0, 70, 26, RED)),
         keys(3, 2, lambda k: box(210 - 60 * k, 150 - 40 * k, 0, 20)), keys(4, 2, lambda k: btn('开启', 0, 0, 70, 26, (HI, GREEN)[k % 2])),
         keys(4, 2, lambda k: btn('关闭', 0, 0, 70, 26, (HI, RED)[k % 2]))]
A[77] = [still(*box(220, 200, 0, 5) + [T(INK, s, 0, -80)]) for s in ('任务奖励', '解锁奖励')] + [
    still(*box(12, 12, 0, 0, GREY)), still(*box(12, 12, 0, 0, HI)), still(*btn('返回', 0, 0, 50, 20))]
A[78] = [still(*box(200, 120) + [T(INK, '音量', 0, -40)] + [F(GREEN if j < n else GREY, 14, 10 + 6 * j, 20 * j - 40, 25 - 3 * j) for j in range(5)])
         for n in range(6)] + [still(*btn('确定', 0, 0, 50, 20)), still(*btn('返回', 0, 0, 50, 20))]
A[79] = [still(*box(210, 180) + [T(INK, '帮助关于', 0, -78)])]
A[80] = [still(*sum([btn(s, 0, 30 * j - 30, 110, 24, HI if j == n else BLUE) for j, s in enumerate(('选择关卡', '改装赛车', '重置进度'))], []))
         for n in range(3)]
A[82] = [still(*box(220, 260, 0, 10) + [T(INK, s, 0, -100)]) for s in ('购买金币', '购买氮气防护')] + [still(*btn('返回', 0, 0, 50, 20))]
pip = lambda c: still(*box(10, 10, 0, 0, c))
A[83] = ([still(*box(220, 260) + [T(INK, '车辆改装', 0, -110)] + [T(INK, s, -80, 30 * j - 53) for j, s in enumerate(('速度', '加速', '安全'))]),
          pip(GREY), pip(0x80C0FF), pip(GREEN)] + [keys(4, 2, lambda k: [O(HI, 14 + 2 * k, 14 + 2 * k)])] * 2
         + [still(O(HI, 14, 14), O(WHITE, 12, 12)), still(O(HI, 16, 16)), pip(GREY), pip(GREY), still(*btn('返回', 0, 0, 50, 20))])
node = lambda c: still(*box(14, 14, 0, 0, c, BLACK))
cur = lambda c: blink([O(c, 20, 20)], [O(c, 24, 24)])
A[85] = ([still(F(0x90C060, 240, 320), O(EDGE, 232, 312))] + [node(GREY), node(WHITE), node(GREEN), cur(HI),
         keys(4, 2, lambda k: [F((HI, WHITE)[k % 2], 16 + 4 * k, 16 + 4 * k)]), cur(GREEN)] * 2
         + [node(RED), cur(0xFF80FF)] + [still(*box(200, 24, 0, -140) + [T(INK, '关卡选择', 0, -140)])] * 4
         + [still(*box(12, 12, 30 + 20 * j, -110, HI)) for j in range(4)])
A[86] = ([keys(4, 2, lambda k: AREA + [T(INK, '区域%d' % (a + 1), 3, 30 * k - 117)]) for a in range(9)]
         + [still(*AREA + [F(GREY, 110, 80, 3, -27), T(WHITE, "未开启", 3, -27)])] * 3
         + [blink(AREA + [T(INK, '区域%d' % (a + 1), 3, -27)], AREA + [T(RED, '区域%d' % (a + 1), 3, -27)]) for a in range(9)])
# 87 story: 0 car, 1 wind, 2-8 / 20-29 left speaker, 9-13 / 16-19 right speaker, 14 / 15 text box
A[87] = ([still(F(RED, 160, 50, 0, 40), F(BLACK, 24, 24, -50, 65), F(BLACK, 24, 24, 50, 65)),
          blink([F(WHITE, 20, 2, -100, -40), F(WHITE, 14, 2, -90, 0)], [F(WHITE, 20, 2, -96, -30), F(WHITE, 14, 2, -104, 10)], 2)]
         + [speak(-60, SKIN + 0x0C * n) for n in range(7)] + [speak(60, SKIN - 0x1000 * n) for n in range(5)]
         + [still(*box(224, 64, 0, 117) + box(50, 14, x, 80, EDGE, WHITE)) for x in (70, -70)]
         + [speak(60, c) for c in (0xC0C0F0, 0xF0C0C0, 0xC0F0C0, 0xE0E0E0)] + [speak(-60, SKIN + 0x0C * n) for n in range(10)])
# 88 puzzle: 0 board, 1 cell cursor, 2 gallery, 3 held piece, 4 / 5 buttons, 6 / 7 arrows, 8 hint
A[88] = ([still(F(0x305070, 240, 320), F(0x204060, 200, 125, 0, -70), F(0x405880, 232, 96, 0, 67),
                *[O(0x80A0C0, 26, 26, 25 * c - 88, 25 * r - 121) for c in range(8) for r in range(5)]),
          still(O(HI, 25, 25), O(HI, 23, 23)), still(F(0x305070, 240, 320), T(WHITE, '拼图游戏', 0, -140)), blink([F(HI, 6, 6)], [F(WHITE, 6, 6)]),
          still(*btn('开始', 0, 0, 60, 22)), still(*btn('返回', 0, 0, 60, 22))]
         + [keys(2, 4, lambda k: arrow(a, k)) for a in (2, 3)]
         + [still(*box(30, 30, 0, 0, HI) + [T(INK, '提示')])])
# 89 main menu backdrop, 90 intro, 91 / 92 tutorial demos; ids not listed get one empty action
A[89] = [still(F(0x505050, 240, 50, 0, 135), *[F(WHITE, 20, 3, 40 * j - 80, 135) for j in range(5)])]
night = [F(NIGHT, 240, 320), F(0xFFF0A0, 20, 20, 70, -110)] + [F(0x303850, 40, 50, 50 * j - 75, 60) for j in range(4)]
A[90] = ([keys(10, 4, lambda k: night + [F(HI, 6, 8, 50 * j - 80 + 10 * (j % 2), 55) for j in range(k // 2)] + [O(NIGHT, 240, 320)])]  # clip stays open
         + [still(F(PANEL, 240, 320), O(EDGE, 236, 316))] + [still(*box(200, 90, 0, -95, c)) for c in (0x90C0E0, 0xE0B090, 0xA0D090, 0xD0A0D0)]
         + [keys(4, 3, lambda k: [F(PANEL, 240 - 60 * k, 320 - 80 * k)]), blink([F(PANEL, 240, 320), T(INK, '按确定键继续', 0, 120)], [F(PANEL, 240, 320)], 6),
            still(F(PANEL, 240, 320), T(INK, '按5键继续', 0, 120))])
demo = lambda a: keys(9, 2, lambda k: box(200, 110, 0, -40) + [F(RED, 20, 12, *((20 * k - 80, -40) if a % 2 == 0 else (0, 10 * k - 80)))])
A[91] = [demo(a) for a in range(4)]
A[92] = [demo(a) for a in range(6)]
A[93] = [keys(6, 4, lambda k: box(140, 30, 0, -40, NIGHT, HI) + [T((HI, WHITE)[k % 2], s, 0, -40)]) for s in ('第二圈', '最后一圈')]


def actor(acts):  # frames (clip offsets as shorts), then actions: keys of (frame, trans, duration)
    frames = []
    steps = [[(index(frames, tuple(s)), d) for d, s in a] for a in acts]
    b = struct.pack('>hb', len(frames), 0)
    for f in frames:
        b += struct.pack('>h', len(f)) + b''.join(struct.pack('>hhhb', *c, 0) for c in f)
    b += struct.pack('>h', len(acts))
    for a in steps:
        b += struct.pack('>h', len(a)) + b''.join(struct.pack('>hBB', f, 0, d) for f, d in a) + b'\0\0'  # no aux
    return b + b'\0\0'  # no image ids


def utf(s): e = s.encode('utf-8'); return struct.pack('>h', len(e)) + e


body = b''.join(actor(A.get(i, [still(F(0, 0, 0))])) for i in range(109))
head = b'\1\0\0\0' + struct.pack('>h', 4) + utf('') * 8 + struct.pack('>h', len(texts)) + b''.join(map(utf, texts))
head += struct.pack('>h', len(res)) + b''.join(struct.pack('>hHHhh', *r) for r in res) + struct.pack('>h', 109) + b'\0' * 4 * 109
os.makedirs(os.path.join(OUT, 'ks'), exist_ok=True)
open(os.path.join(OUT, 'ks', 'game.bin'), 'wb').write(head)
open(os.path.join(OUT, 'ks', 'game_all.bin'), 'wb').write(body)

# Placeholder images: single colours, digit strips drawn from a 3x5 font, puzzle pieces in their cell shape.
FONT = ('111101101101111 010110010010111 111001111100111 111001111001111 101101111001001 111100111001111 111100111101111 '
        '111001001001001 111101111101111 111101111001111 000010000010000 001001010100100 000000111000000 000000000000000 '
        '000101010101000 000010111010000').split()  # 0-9 : / - (blank) x +
SHAPES = '11/11 100/110/011 10/11 1111 10/10/11 1100/0111 111/101 010/111/010 0010/1111'.split()


def png(path, w, h, px):  # px(x, y) -> 0xRRGGBBAA
    rows = b''.join(b'\0' + b''.join(struct.pack('>I', px(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    os.makedirs(os.path.dirname(os.path.join(OUT, path)), exist_ok=True)
    open(os.path.join(OUT, path), 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                                             + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def digits(cell, s):  # glyph n at x = cell * n, pixels s wide and 2 high, white on a black shadow
    on = lambda x, y: x >= 0 <= y < 10 and 0 <= x % cell - 1 < 3 * s and FONT[x // cell][y // 2 * 3 + (x % cell - 1) // s] == '1'
    return lambda x, y: 0xFFFFFFFF if on(x, y) else 0xFF if on(x - 1, y - 1) else 0


def plain(c): return lambda x, y: c << 8 | 0xFF


png('imgs/shuzi.png', 16 * 6, 10, digits(6, 1))
png('imgs/ps.png', 10 * 8, 10, digits(8, 2))
for name, w, h, c in (('kuang', 51, 42, EDGE), ('jinbi', 12, 12, 0xFFC000), ('huangguan', 14, 12, HI), ('p', 118, 105, 0x406080)):
    png(('imgs/%s.png' if name != 'p' else '%s.png') % name, w, h, plain(c))
png('imgs/menu_txt.png', 200, 40, lambda x, y: 0)
for name, h, c in (('town', 80, 0x7090A0), ('desert', 80, 0xD0A060), ('snow', 80, 0xE0E8F0), ('night', 80, 0x203050),
                   ('sky', 320, 0x80C0F0), ('menu', 320, 0x305880)):  # GameText.backgroundImages: stages 0-3, [4], [5]
    png('imgs/bg_%s.png' % name, 240, h, plain(c))
for i, rows in enumerate(r.split('/') for r in SHAPES):
    c = (0xE04040, 0x40A0E0, 0x40C060, 0xE0C040, 0xC060E0, 0xE08040, 0x40D0D0, 0xA0A0A0, 0x8080FF)[i]
    for name, n in (('p', 25), ('xp', 8)):
        png('imgs/%s%d.png' % (name, i), len(rows[0]) * n, len(rows) * n, lambda x, y: c << 8 | 0xFF if rows[y // n][x // n] == '1' else 0)
