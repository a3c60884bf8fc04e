#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources. Run by hand from the project
root: python3 tools/make_resources.py

Sheets are read by FrameBank (big-endian, as DataInputStream reads them):
  short imageCount, UTF path x n
  short elementCount, ShapeElement record x n   (type 2 outline / 3 fill: byte type, int colour,
                                                 short w, short h)
  short frameCount, per frame: short partCount, (short element, short dx, short dy,
                                byte transform) x n, short rectCount,
                                (short x, short y, short w, short h, byte type) x n
  short animCount, WeightedTable record x n      (byte 0, short count, (short frame,
                                                 short weight) x count; 100 = one tick)
Missing art is a blank placeholder: a frame draws only outlines or fills of its boxes, and the
PNGs are blank. UI frames are drawn at the screen centre (640 x 360), so their boxes are relative
to it.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

GREY, WHITE, YELLOW, RED, GREEN, BLUE = 0x808080, 0xFFFFFF, 0xFFF000, 0xFF0000, 0x00C000, 0x4080FF


def box(x, y, w, h, kind=0):
    """A rect of a frame: position, size and type (0 is an attack box)."""
    return (x, y, w, h, kind)


def frame(rects=(), parts=None, colour=GREY):
    """A frame with its rects; unless parts are given, it draws the outline of each rect.
    A part is (element type 2 or 3, colour, x, y, w, h)."""
    if parts is None:
        parts = [(2, colour, x, y, w, h) for (x, y, w, h, _) in rects if w > 0 and h > 0]
    return {'rects': list(rects), 'parts': list(parts)}


def outline(x, y, w, h, colour=GREY):
    return (2, colour, x, y, w, h)


def fill(x, y, w, h, colour=GREY):
    return (3, colour, x, y, w, h)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def write_sheet(name, frames, anims):
    """frames: {index: frame}; anims: {index: [(frame, weight), ...]}. Indices left out are
    empty frames or empty animations."""
    elements, element_index = [], {}
    nframes = max(frames) + 1 if frames else 0
    body = b''
    for i in range(nframes):
        f = frames.get(i, frame())
        body += struct.pack('>h', len(f['parts']))
        for (kind, colour, x, y, w, h) in f['parts']:
            key = (kind, colour, w, h)
            if key not in element_index:
                element_index[key] = len(elements)
                elements.append(key)
            body += struct.pack('>hhhb', element_index[key], x, y, 0)
        body += struct.pack('>h', len(f['rects']))
        for (x, y, w, h, kind) in f['rects']:
            body += struct.pack('>hhhhb', x, y, w, h, kind)
    data = struct.pack('>h', 0)
    data += struct.pack('>h', len(elements))
    for (kind, colour, w, h) in elements:
        data += struct.pack('>bihh', kind, colour, w, h)
    data += struct.pack('>h', nframes) + body
    nanims = max(anims) + 1 if anims else 0
    data += struct.pack('>h', nanims)
    for i in range(nanims):
        entries = anims.get(i, [])
        data += struct.pack('>bh', 0, len(entries))
        for (f, weight) in entries:
            assert f < nframes, (name, i, f)
            data += struct.pack('>hh', f, weight)
    with open(os.path.join(OUT, name), 'wb') as out:
        out.write(data)


def png(name, w, h):
    """A blank (fully transparent) PNG."""
    def chunk(kind, payload):
        return (struct.pack('>I', len(payload)) + kind + payload
                + struct.pack('>I', zlib.crc32(kind + payload) & 0xFFFFFFFF))
    raw = b''.join(b'\x00' + b'\x00\x00\x00\x00' * w for _ in range(h))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    with open(os.path.join(OUT, name), 'wb') as out:
        out.write(data)


def blink(f, empty, ticks=3):
    """An animation that shows frame f, then the empty frame, ticks each."""
    return [(f, ticks * 100), (empty, ticks * 100)]


def hero(x=-15, y=-60, w=30, h=60, colour=WHITE):
    """A hero-sized box standing on its origin."""
    return frame([box(x, y, w, h, 1)], parts=[outline(x, y, w, h, colour)])


# ---------------------------------------------------------------------------------------------
# /zhucaidan, the main menu. menuCursor i (0..8) highlights entry i with part i; the entries 3
# and 4 are the two empty slots. Part 1's rects are the touch buttons (confirm, up, down, back),
# part 11 is the new-game / continue panel, part 14 the background. Anim 13 opens the menu once
# and its last frame shows the entries and the touch buttons; anim 12 is the marker at part 0's
# first rect, anim 11 the cursor of the panel.
def entry(i):
    return (-110, -130 + i * 30, 220, 26)


CONFIRM_BTN, UP_BTN, DOWN_BTN, BACK_BTN = (-320, 110, 70, 70), (200, -70, 70, 60), (200, 10, 70, 60), (250, 110, 70, 70)


def zhucaidan():
    frames, anims = {}, {}
    for i in range(9):
        x, y, w, h = entry(i)
        frames[i] = frame([box(x, y, w, h)], parts=[fill(x, y, w, h, 0x303060), outline(x, y, w, h, YELLOW)])
    frames[0]['rects'] = [box(-150, -126, 0, 0)]
    frames[1] = frame([box(*CONFIRM_BTN), box(*UP_BTN), box(*DOWN_BTN), box(*BACK_BTN)],
                      parts=[fill(*entry(1), colour=0x303060), outline(*entry(1), colour=YELLOW)])
    frames[11] = frame([box(-200, -30, 160, 60), box(40, -30, 160, 60), box(-230, 110, 70, 60), box(10, 0, 0, 0)],
                       parts=[outline(-200, -30, 160, 60, WHITE), outline(40, -30, 160, 60, WHITE),
                              outline(-230, 110, 70, 60, WHITE)])
    frames[14] = frame(parts=[outline(-318, -178, 636, 356, BLUE)])
    opened = [outline(*entry(i), colour=WHITE) for i in range(9) if i not in (3, 4)]
    opened += [outline(*b, colour=GREEN) for b in (CONFIRM_BTN, UP_BTN, DOWN_BTN, BACK_BTN)]
    frames[20] = frame(parts=[outline(-30, -20, 60, 40, WHITE)])
    frames[21] = frame(parts=[outline(-80, -60, 160, 120, WHITE)])
    frames[22] = frame(parts=[outline(-120, -140, 240, 280, WHITE)])
    frames[23] = frame(parts=opened)
    frames[24] = frame(parts=[fill(-8, -8, 16, 16, RED)])
    frames[25] = frame(parts=[fill(0, 0, 20, 20, YELLOW)])
    anims[11] = blink(25, 19)
    anims[12] = blink(24, 19, 4)
    anims[13] = [(20, 300), (21, 300), (22, 300), (23, 100)]
    return frames, anims


# /UI: part 139 is the help and about window (rects[1] the scrolling text), part 148 the yes / no
# dialog ([0] text, [1] yes, [2] no). Anim 31 is the mall (one rect per entry 1..4), anim 2 its
# highlight, frame 216 the mark of a bought entry.
def ui():
    frames, anims = {}, {}
    frames[139] = frame([box(-310, -170, 620, 340), box(-300, -160, 600, 260)])
    frames[148] = frame([box(-140, -60, 280, 60), box(-140, 20, 110, 40), box(30, 20, 110, 40)],
                        parts=[fill(-160, -80, 320, 160, 0x202040), outline(-160, -80, 320, 160, WHITE),
                               outline(-140, 20, 110, 40, GREEN), outline(30, 20, 110, 40, RED)])
    mall = [box(-120, -110 + i * 50, 280, 40) for i in range(4)]
    frames[200] = frame(mall, parts=[outline(-130, -130, 300, 220, WHITE)] +
                        [outline(x, y, w, h) for (x, y, w, h, _) in mall])
    frames[201] = frame(parts=[outline(-4, -4, 288, 48, YELLOW)])
    frames[216] = frame(parts=[fill(4, 4, 24, 24, GREEN)])
    anims[31] = [(200, 100)]
    anims[2] = blink(201, 202, 4)
    system_menu(frames)
    # Play: frames 0..5 the item icons (runner.imgSprites), 15 the revive prompt, 32 the yes / no
    # panel of play (rects [0] yes, [1] no, [2] and [3] the two text lines, [4] the text box),
    # anim 5 the QTE mark over the hero, anim 22 the panel's cursor.
    for i, c in enumerate((RED, RED, RED, BLUE, BLUE, BLUE)):
        frames[i] = frame(parts=[fill(0, 0, 16, 16, c), outline(0, 0, 16, 16, WHITE)])
    frames[15] = frame(parts=[outline(-60, -90, 120, 120, WHITE)])
    panel = [box(-120, 20, 100, 30), box(20, 20, 100, 30), box(-60, -50, 0, 0), box(-60, -28, 0, 0),
             box(-130, -55, 260, 60)]
    frames[32] = frame(panel, parts=[fill(-150, -70, 300, 140, 0x202040), outline(-150, -70, 300, 140, WHITE),
                                     outline(-120, 20, 100, 30, GREEN), outline(20, 20, 100, 30, RED)])
    frames[33] = frame(parts=[outline(-12, -12, 24, 24, YELLOW)])
    frames[34] = frame(parts=[fill(-14, 8, 10, 10, YELLOW)])
    anims[5] = blink(33, 6)
    anims[22] = blink(34, 6)
    return frames, anims


# /UI, the system menu of play (TitleState, runner.imgSprites): frame 217 is its panel, rects 0..6
# the item rows, 7 the mall button (left soft), 8 the back button (right soft), 9 the title line,
# 10 the line of the chosen item's use; frame 218 is the cursor on a row.
def system_menu(frames):
    rows = [box(-180, -130 + i * 32, 360, 28) for i in range(7)]
    buttons = [box(-320, 110, 70, 70), box(250, 110, 70, 70)]
    frames[217] = frame(rows + buttons + [box(-180, -162, 360, 24), box(-180, 96, 360, 28)],
                        parts=[fill(-200, -170, 400, 302, 0x202040), outline(-200, -170, 400, 302, WHITE)] +
                        [outline(x, y, w, h) for (x, y, w, h, _) in rows] +
                        [outline(-320, 110, 70, 70, GREEN), outline(250, 110, 70, 70, RED)])
    frames[218] = frame(parts=[outline(-2, -2, 364, 32, YELLOW)])


# /UI_XNJP, the touch keypad. Frame 0 is the keypad: its 16 rects are the zones and HUD anchors
# GameScene, GameStage and Level read (0 left soft, 1 right soft, 2 key 7, 3 attack, 4 key 1,
# 5 HUD sprite, 6 energy, 7 up, 8 key 3, 9 left, 10 right, 11 down, 12 key 0, 13 key 9, 14 key *,
# 15 grenade count). Frames 2..29 light a zone, 30 and 31 are the HUD's two panels; 32..36 are the
# world map's buttons, 37..43 the mall's, 44 the back button of help and about. Frames 15 + 2k
# (key 7 of weapon k), 13 (key 0) and 28 (key *) are the icons of the keys play teaches; anim 0
# points at key 9.
KEYPAD = [(-320, 110, 70, 70), (250, 110, 70, 70), (160, 30, 56, 56), (230, 20, 70, 70),
          (-310, -50, 56, 56), (206, -172, 0, 0), (224, -170, 0, 0), (-250, -50, 56, 56),
          (-190, -50, 56, 56), (-310, 5, 56, 56), (-190, 5, 56, 56), (-250, 60, 56, 56),
          (160, -40, 56, 56), (235, -50, 56, 56), (170, 95, 56, 56), (175, 100, 0, 0)]
LIGHT = {2: 7, 4: 11, 8: 9, 6: 10, 10: 4, 12: 8, 14: 12, 21: 13, 22: 13, 23: 13,
         16: 2, 18: 2, 20: 2, 27: 3, 29: 14}


def ui_xnjp():
    frames, anims = {}, {}
    frames[0] = frame([box(*z) for z in KEYPAD],
                      parts=[outline(*z, colour=GREY) for z in KEYPAD if z[2] > 0])
    for f, zone in LIGHT.items():
        frames[f] = frame(parts=[fill(*KEYPAD[zone], colour=0x606060)])
    frames[30] = frame(parts=[outline(-318, -178, 200, 62, WHITE)])
    frames[31] = frame(parts=[outline(200, -178, 118, 24, WHITE)])
    for k, c in enumerate((RED, GREEN, BLUE)):
        frames[15 + 2 * k] = frame(parts=[fill(172, 42, 32, 32, c)])
    frames[13] = frame(parts=[fill(172, -28, 32, 32, YELLOW)])
    frames[28] = frame(parts=[fill(182, 107, 32, 32, RED)])
    frames[45] = frame(parts=[outline(231, -54, 64, 64, YELLOW)])
    anims[0] = blink(45, 1)
    world = [(-320, 110, 70, 70), (-240, 110, 70, 70), (170, 110, 70, 70), (250, 110, 70, 70)]
    frames[32] = frame([box(*z) for z in world])
    for i, z in enumerate(world):
        frames[33 + i] = frame(parts=[fill(*z, colour=0x606060)])
    mall = [(-250, -90, 56, 50), (-190, -35, 56, 50), (-310, -35, 56, 50), (-250, 20, 56, 50),
            (-320, 110, 70, 70), (250, 110, 70, 70)]
    frames[37] = frame([box(*z) for z in mall])
    for i, z in enumerate(mall):
        frames[38 + i] = frame(parts=[fill(*z, colour=0x606060)])
    frames[44] = frame([box(*BACK_BTN)])
    return frames, anims


# /worldmap: frames 0..5 light the six areas, frame 9 is the map (rects 0..5 the areas, 6..11
# their markers, 12 the name line, 13 the description box); anims 7 and 8 are the markers of the
# chosen area and of the hero's area.
AREAS = [(-280, -150, 120, 60), (-120, -150, 120, 60), (40, -150, 120, 60),
         (-280, -60, 120, 60), (-120, -60, 120, 60), (40, -60, 120, 60)]


def worldmap():
    frames, anims = {}, {}
    for i, a in enumerate(AREAS):
        frames[i] = frame(parts=[fill(*a, colour=0x305030)])
    rects = [box(*a) for a in AREAS] + [box(a[0] + 50, a[1] + 20, 0, 0) for a in AREAS]
    rects += [box(0, 20, 0, 0), box(-118, 45, 236, 60)]
    frames[9] = frame(rects, parts=[outline(-300, -170, 600, 320, BLUE)] +
                      [outline(*a, colour=WHITE) for a in AREAS] + [outline(-118, 45, 236, 60)])
    frames[10] = frame(parts=[fill(0, 0, 16, 16, YELLOW)])
    frames[11] = frame(parts=[fill(0, 0, 10, 10, RED)])
    anims[7] = blink(10, 6, 4)
    anims[8] = blink(11, 6, 6)
    return frames, anims


# /AJ: anim 5 the "press now" prompt of the intro, anim 46 its next button. As the sheet of a
# talk in mode "AJ": frame 0's rect [0] is the text box, anim 3 the box drawn at the centre.
def aj():
    frames = {0: frame([box(-295, -175, 590, 40)], parts=[outline(-40, -40, 80, 80, YELLOW)]),
              2: frame(parts=[outline(0, 0, 60, 40, WHITE)]),
              3: frame(parts=[fill(-310, -178, 620, 48, 0x202040), outline(-310, -178, 620, 48, YELLOW)])}
    return frames, {3: [(3, 100)], 5: blink(0, 1), 46: blink(2, 1, 6)}


# /xialuoguochang: the intro's falling backdrop (frame 0) and the ground below it (frame 1).
def xialuoguochang():
    return {0: frame(parts=[outline(-300, -170, 40, 340), outline(260, -170, 40, 340)]),
            1: frame(parts=[outline(-300, -170, 40, 340), outline(260, -170, 40, 340),
                            fill(-320, 100, 640, 80, 0x404040)])}, {}


# /HERO_DAO: the hero falling (frame 25) and landing (anim 36); /HERO_N: the hero below
# (frame 26) and standing (anim 13).
def hero_dao():
    frames, anims = {25: hero(), 26: hero(-15, -40, 30, 40)}, {36: [(26, 300), (25, 300)]}
    hero_play(frames, anims)
    hero_combat(frames, anims)
    return frames, anims


def hero_n():
    return {26: hero(colour=GREY), 13: hero()}, {13: [(13, 100)]}


# /HERO_DAO in play: the hero's animation is his action (Constants.curAction): 0 stands, 2 walks,
# 6 dodges, 8 crouches, 10 jumps, 12 holds on to a wall, 15 falls, 56 climbs onto a ledge. He is
# 20 x 40 and stands on his origin.
def hero_play(frames, anims):
    body = box(-10, -40, 20, 40, 1)
    frames[0] = frame([body], parts=[outline(-10, -40, 20, 40, WHITE)])
    frames[1] = frame([body], parts=[outline(-10, -40, 20, 40, WHITE), fill(-10, -8, 8, 8, WHITE)])
    frames[2] = frame([body], parts=[outline(-10, -40, 20, 40, WHITE), fill(2, -8, 8, 8, WHITE)])
    frames[3] = frame([box(-10, -26, 20, 26, 1)], parts=[outline(-10, -26, 20, 26, WHITE)])
    frames[4] = frame([body], parts=[outline(-10, -40, 20, 32, WHITE)])
    frames[5] = frame([body], parts=[outline(-10, -40, 20, 40, WHITE), fill(-10, -40, 20, 6, WHITE)])
    frames[6] = frame([box(-14, -20, 28, 20, 1)], parts=[outline(-14, -20, 28, 20, WHITE)])
    frames[7] = frame([body], parts=[outline(-10, -40, 20, 40, YELLOW)])
    frames[8] = frame([body], parts=[outline(-10, -30, 20, 30, YELLOW)])
    anims.update({0: [(0, 100)], 2: [(1, 200), (2, 200)], 6: [(6, 100)], 8: [(3, 100)], 10: [(4, 100)],
                  12: [(7, 100)], 15: [(5, 100)], 56: [(8, 100)]})


# ---- combat ----------------------------------------------------------------------------------
# The hero's combat animations, in /HERO_DAO and /HERO_DJ1: 22..26 the steps of a weapon's combo
# (the slots of WeaponData's first row), 30 the QTE, 54 the skill; frame 67 the aura of the
# transformed hero. A step's attack box (type 0) reaches both ways: the sheets are not mirrored.
def hero_combat(frames, anims, colour=WHITE):
    body = box(-10, -40, 20, 40, 1)
    for i in range(5):
        reach = box(-30 - 4 * i, -36, 60 + 8 * i, 24, 0)
        frames[60 + i] = frame([body, reach], parts=[outline(-10, -40, 20, 40, colour), outline(*reach[:4], colour=YELLOW)])
        anims[22 + i] = [(60 + i, 100)]
    frames[65] = frame([body], parts=[outline(-10, -40, 20, 40, colour), fill(-4, -52, 8, 8, YELLOW)])
    frames[66] = frame([body], parts=[outline(-10, -40, 20, 40, colour), outline(12, -36, 60, 30, GREEN)])
    frames[67] = frame(parts=[outline(-16, -46, 32, 48, RED)])
    anims.update({30: [(65, 100)], 54: [(66, 100)]})


# /HERO_DJ1: the hero with 收割者 (pay point 6): every animation of /HERO_DAO in play, in blue.
def hero_dj1():
    frames, anims = {}, {}
    hero_play(frames, anims)
    hero_combat(frames, anims)
    for f in frames.values():
        f['parts'] = [(k, BLUE if c == WHITE else c, x, y, w, h) for (k, c, x, y, w, h) in f['parts']]
    return frames, anims


# /ENEMY: anims 0 stands, 1 walks, 2 is hit, 3 falls dead (its actions); frame 5 the attack key
# over a marked enemy's head. An enemy is 24 x 40 and stands on its origin.
def enemy():
    body = [box(-12, -40, 24, 40, 1)]
    frames = {0: frame(body, colour=RED),
              1: frame(body, parts=[outline(-12, -40, 24, 40, RED), fill(-12, -8, 8, 8, RED)]),
              2: frame(body, parts=[outline(-12, -40, 24, 40, RED), fill(4, -8, 8, 8, RED)]),
              3: frame(body, parts=[fill(-12, -40, 24, 40, RED)]),
              4: frame(parts=[outline(-20, -10, 40, 10, RED)]),
              5: frame(parts=[fill(-8, -20, 16, 16, YELLOW)])}
    return frames, {0: [(0, 100)], 1: [(1, 200), (2, 200)], 2: [(3, 100)], 3: [(4, 800)]}


# /ITEM: anim 0 the weapon pickup 收割者 (level.hazard; its rect is the box the hero's attack
# hits), anim 1 a flying grenade, anim 2 its blast.
def item():
    frames = {0: frame([box(-12, -32, 24, 32, 1)], colour=BLUE),
              1: frame(parts=[fill(-4, -4, 8, 8, GREEN)]),
              2: frame(parts=[outline(-64, -64, 128, 128, YELLOW), fill(-16, -16, 32, 32, RED)])}
    return frames, {0: [(0, 100)], 1: [(1, 100)], 2: [(2, 100)]}


# /QTE: anim 0, played once when a QTE starts, in the middle of the screen.
def qte():
    frames = {i: frame(parts=[outline(-40 - 40 * i, -20 - 20 * i, 80 + 80 * i, 40 + 40 * i, YELLOW)]) for i in range(3)}
    return frames, {0: [(0, 200), (1, 200), (2, 200)]}


def enemies(*placed):
    """Map commands 20 ENEMY (short col, short row, short hp, byte marked: its QTE kills it) for
    (col, row, hp, marked) tuples; a ('hazard', col, row) is command 21 HAZARD, the weapon
    pickup."""
    data = b''
    for p in placed:
        data += struct.pack('>bhh', 21, p[1], p[2]) if p[0] == 'hazard' else struct.pack('>bhhhb', 20, *p)
    return data


# the enemies and the weapon pickup of each map, after the map's own commands; stage 4 starts by
# the pickup with an enemy near, stage 5 with a marked enemy near
COMBAT = {
    'jifeidian': enemies((22, 20, 100, 0), (40, 20, 120, 1)),
    'shineijifei.map': enemies((44, 22, 100, 0), (47, 22, 100, 1), (60, 22, 150, 0), (66, 22, 150, 0)),
    'ditiezhan4.map': enemies((24, 17, 100, 0), (40, 17, 120, 1), (45, 17, 120, 0)),
    'pingmingqu1.map': enemies((35, 19, 120, 0), (40, 19, 120, 1), (45, 19, 150, 0)),
    'feixu1.map': enemies(('hazard', 2, 28), (10, 28, 100, 0), (22, 28, 120, 1), (40, 28, 150, 0)),
    'jidi1.map': enemies((9, 24, 100, 1), (20, 24, 120, 0), (36, 24, 150, 0), (42, 24, 150, 1)),
}


# /HUD: frame 0 the hero's portrait (runner.icons), anim 5 the HUD (frame 1; rects [2] and [3]
# the HP and MP item, [4] and [5] their counts, [6] and [7] HP and MP, [8] the portrait, [10] and
# [11] the HP and MP bars, [12] and [13] the two slot levels), anim 0 the energy mark, anims
# 67..71 the slot levels, frames 21 + k the weapon k on key 9, anim 65 the loading screen's hint
# and anim 80 its spinner.
def hud():
    rects = [box(0, 0, 0, 0)] * 14
    for i, (x, y) in {2: (-314, -112), 3: (-290, -112), 4: (-314, -94), 5: (-290, -94), 6: (-196, -174),
                      7: (-196, -164), 8: (-314, -174), 10: (-272, -172), 11: (-272, -162),
                      12: (-272, -150), 13: (-246, -150)}.items():
        rects[i] = box(x, y, 0, 0)
    frames = {0: frame(parts=[outline(0, 0, 36, 36, WHITE)]),
              1: frame(rects, parts=[outline(-273, -173, 68, 7, RED), outline(-273, -163, 68, 7, BLUE)]),
              2: frame(parts=[fill(0, 0, 12, 12, YELLOW)]),
              8: frame(parts=[outline(-80, -12, 160, 14, GREY)]),
              9: frame([box(0, -16, 16, 16)], parts=[fill(0, -16, 16, 16, GREY)]),
              10: frame([box(0, -16, 16, 16)], parts=[outline(0, -16, 16, 16, GREY)])}
    anims = {0: [(2, 100)], 5: [(1, 100)], 65: blink(8, 11, 5), 80: [(9, 200), (10, 200)]}
    for i in range(5):
        frames[3 + i] = frame(parts=[outline(0, 0, 20, 8, GREEN), fill(0, 0, 4 + 4 * i, 8, GREEN)])
        anims[67 + i] = [(3 + i, 100)]
    for k, c in enumerate((RED, GREEN, BLUE)):
        frames[21 + k] = frame(parts=[fill(247, -38, 32, 32, c)])
    return frames, anims


# /BG: frame 0 the backdrop of play and of the intro; /PATH: anim 0 a path sprite of a map.
def bg():
    return {0: frame(parts=[fill(-320, -180, 640, 360, 0x101828)])}, {}


def path():
    return {0: frame(parts=[outline(-16, -6, 32, 12, YELLOW)]),
            1: frame(parts=[fill(-16, -6, 32, 12, YELLOW)])}, {0: [(0, 300), (1, 300)]}


# /suduxian: the speed lines drawn over play (frame 0).
def suduxian():
    return {0: frame(parts=[outline(-320, y, 640, 1, WHITE) for y in (-120, -40, 40, 120)])}, {}


# Maps and scripts, read by MapState: a list of commands, each a byte and its data. 0 TILES
# (short cols, short rows, a byte a tile, 1 solid), 1 HERO (short col, short row: he stands on
# that tile), 2 PLATFORM (shorts x0, y0, x1, y1, x, y, speed_x, speed_y, width, height in pixels),
# 3 PATH (a PathSprite record), 4 MAP (UTF name: enters that map).
def level_map(cols, rows, floor, hero, blocks=(), holes=(), platforms=(), paths=()):
    """A map with side walls and ground from row floor down; blocks and holes are tile rectangles
    (col0, row0, col1, row1) made solid or cleared."""
    tiles = [[0] * cols for _ in range(rows)]
    ground = [(0, floor, cols - 1, rows - 1), (0, 0, 0, rows - 1), (cols - 1, 0, cols - 1, rows - 1)]
    for value, rects in ((1, ground), (1, blocks), (0, holes)):
        for (c0, r0, c1, r1) in rects:
            for r in range(r0, r1 + 1):
                for c in range(c0, c1 + 1):
                    tiles[r][c] = value
    data = struct.pack('>bhh', 0, cols, rows) + bytes(v for row in tiles for v in row)
    data += struct.pack('>bhh', 1, *hero)
    for p in platforms:
        data += struct.pack('>b10h', 2, *p)
    for (start, end, points, sheet) in paths:
        data += struct.pack('>bbhhh', 3, 0, start, end, len(points))
        for point in points:
            data += struct.pack('>4h', *point)
        data += utf(sheet)
    return data


def platform(x0, x1, surface, width=48, speed=2):
    """A platform of the given width moving between x0 and x1 with its top at surface."""
    return (x0, surface - 8, x1, surface - 8, x0, surface - 8, speed, 0, width, 16)


MAPS = {
    # the first map: a step, a wall to climb (8 tiles), and a platform over a pit
    'xialuojifeidian.map': level_map(60, 25, 20, (4, 20), blocks=[(14, 19, 17, 19), (24, 12, 35, 19)],
                                     holes=[(42, 20, 49, 22)], platforms=[platform(672, 752, 320)]),
    'jifeidian': level_map(50, 25, 20, (3, 20), blocks=[(12, 17, 15, 19), (30, 14, 33, 19)]),
    # stage 1: a slow platform within a jump above the start, a pit with a platform, a wall to
    # climb, and a path sprite flying to and fro
    'shineijifei.map': level_map(70, 30, 22, (12, 22), blocks=[(50, 14, 53, 21)], holes=[(30, 22, 39, 25)],
                                 platforms=[platform(100, 260, 304, 80, 1), platform(480, 592, 352)],
                                 paths=[(0, 3000, [(100 + 900 * (i % 2), 80 + 20 * (i % 2), 0, 150 * i)
                                                   for i in range(21)], 'PATH')]),
    'ditiezhan4.map': level_map(50, 25, 17, (3, 17), blocks=[(15, 15, 18, 16), (30, 12, 34, 16)]),
    # stage 3: a pit six tiles deep right of the start
    'pingmingqu1.map': level_map(50, 28, 19, (3, 19), blocks=[(25, 13, 28, 18)], holes=[(8, 19, 12, 24)]),
    'feixu1.map': level_map(50, 32, 28, (3, 28), blocks=[(14, 25, 17, 27), (30, 21, 33, 27)]),
    'jidi1.map': level_map(50, 28, 24, (3, 24), blocks=[(12, 22, 15, 23), (28, 17, 31, 23)]),
}


# ---------------------------------------------------------------------------------------------
# Scripts, run by MapState after the map commands; MapState's header has the format. Each map
# below gets its triggers and its story beat after its map commands.
SCREEN, TRIGGER, TALK, CHOICE, MESSAGE, PROMPT, CREDITS, TUTORIAL, WEATHER, COUNTDOWN, UNLOCK, IF, EFFECT = range(5, 18)
INTRO, WORLD_MAP, TITLE, SAVE_PROMPT = range(4)


def screen(s):
    return struct.pack('>bb', SCREEN, s)


def trigger(c0, r0, c1, r1, *script):
    """Runs script once when the hero stands in the tiles (c0, r0)..(c1, r1)."""
    body = b''.join(script)
    return struct.pack('>b5h', TRIGGER, c0 << 4, r0 << 4, c1 - c0 + 1 << 4, r1 - r0 + 1 << 4, len(body)) + body


def talk(sheet, portrait, key, speaker, text):
    return struct.pack('>b', TALK) + utf(sheet) + struct.pack('>Bb', portrait, key) + utf(speaker) + utf(text)


def choice(question, *options):
    return struct.pack('>b', CHOICE) + utf(question) + utf('|'.join(options))


def message(text, blocking=False):
    return struct.pack('>b', MESSAGE) + utf(text) + struct.pack('>?', blocking)


def prompt(text, left, right):
    return struct.pack('>b', PROMPT) + utf(text) + utf(left) + utf(right)


def credits(sheet, *lines):
    return struct.pack('>b', CREDITS) + utf(sheet) + utf('|'.join(lines))


def tutorial(group):
    return struct.pack('>bb', TUTORIAL, group)


def weather(kind, k, t):
    return struct.pack('>bbbb', WEATHER, kind, k, t)


def countdown(seconds):
    return struct.pack('>bh', COUNTDOWN, seconds)


def unlock(area):
    return struct.pack('>bb', UNLOCK, area)


def when(value, v, *script):
    """Runs script only if script value number value is v."""
    body = b''.join(script)
    return struct.pack('>bbbh', IF, value, v, len(body)) + body


def shake(mode, ticks):
    return struct.pack('>bbbh', EFFECT, 0, mode, ticks)


def flash(ticks, a, b):
    return struct.pack('>bbhii', EFFECT, 1, ticks, a, b)


def wipe():
    return struct.pack('>bb', EFFECT, 2)


def letterbox(on):
    return struct.pack('>bb?', EFFECT, 3, on)


def curtain(top, left, right, bottom):
    return struct.pack('>bb4h', EFFECT, 4, top, left, right, bottom)


def delay(ticks):
    return struct.pack('>bbh', EFFECT, 5, ticks)


def control(on):
    return struct.pack('>bb?', EFFECT, 6, on)


def stage_end(col, floor, area):
    """The end of a stage at the map's right edge: opens area on the world map and goes there."""
    return trigger(col, floor - 3, col + 2, floor - 1, unlock(area), wipe(), delay(12), screen(WORLD_MAP))


STORY = {
    # the tutorial: a talk in the letterbox, then the seven groups of keys in order; the player keeps
    # no control while confirm is taught, so it does not open the world map
    'xialuojifeidian.map': trigger(19, 17, 21, 19, screen(SAVE_PROMPT)) + stage_end(56, 20, 1)
    + letterbox(True) + talk('AJ', 3, 5, '', '着陆成功。跟着屏幕上的提示按键，熟悉一下操作。') + letterbox(False)
    + tutorial(0) + control(False) + tutorial(1) + control(True)
    + b''.join(tutorial(g) for g in range(2, 7)) + message('教学结束，向右前进到出口'),
    'jifeidian': stage_end(46, 20, 1),
    # stage 1: a talk with coloured words over two pages, one to skip with key 7, and a choice
    'shineijifei.map': stage_end(64, 22, 2) + trigger(24, 19, 27, 21, letterbox(True), shake(1, 10),
        talk('duihua', 0, 5, '幸存者', '#R小心#D，前面的通道已经塌了，只能从#Y平台#D上跳过去。'
             '大楼里到处是被感染的人，别让它们把你围住，看到补给就捡起来。'
             '天黑以前一定要赶到地铁站，那里还有一列车能开出城去，司机只等到午夜。'
             '我会在站台那边接应你，记得多带些弹药和急救药品，路上遇到落单的感染者能躲就躲，千万不要恋战。'),
        talk('duihua', 69, 7, '无线电', '……沙沙……按7键跳过这段通话……'),
        choice('要现在出发吗？', '出发', '再等等'), letterbox(False),
        when(2, 0, message('出发！')), when(2, 1, message('等得越久，感染者越多'))),
    # stage 2: rain, and a talk behind the curtain
    'ditiezhan4.map': stage_end(46, 17, 3) + trigger(22, 14, 23, 16, curtain(40, 0, 640, 320),
        talk('duihua', 1, 5, '司机', '地铁还能开，到站台等我。'), curtain(0, 0, 640, 360)) + weather(1, 3, 2),
    # stage 3: fog, and a flash
    'pingmingqu1.map': stage_end(46, 19, 4) + trigger(20, 16, 23, 18, flash(6, 0xFFFFFF, 0xFF0000),
        message('什么东西炸了')) + weather(3, 2, -1),
    # stage 4: two timed messages and a blocking one, a save point, and the end behind a prompt
    'feixu1.map': trigger(8, 25, 10, 27, screen(SAVE_PROMPT))
    + trigger(46, 25, 48, 27, prompt('到达出口，前往下一个区域', '确定', ''), unlock(5), wipe(), delay(12),
              screen(WORLD_MAP))
    + message('工业废墟') + message('到处是机油的味道') + message('找到出口离开这里', True),
    # stage 5, the last: snow and a countdown; its end rolls the credits and goes to the title
    'jidi1.map': trigger(46, 21, 48, 23, flash(6, 0xFFFFFF, 0x000000), curtain(40, 0, 640, 320),
        credits('zhizuo', '全剧终', '', '感谢游玩'),
        curtain(0, 0, 640, 360), screen(TITLE)) + weather(2, 2, 1) + countdown(90),
}
# the enemies come before the story, so that they stand there while the story waits
for _name, _placed in COMBAT.items():
    MAPS[_name] += _placed
for _name, _script in STORY.items():
    MAPS[_name] += _script
# the start script of a new game: the intro, in the letterbox
MAPS['init'] = letterbox(True) + screen(INTRO)


# /duihua, the sheet of a talk: frame 0's rects are the text box [0] and the name box [1]; anims
# 0, 1, 33 and 34 are the talk box with a portrait (33 and 34 are portraits 69 and 65).
def duihua():
    rects = [box(-295, -150, 440, 44), box(-300, -175, 120, 20)]
    talk_box = [fill(-320, -180, 640, 84, 0x202040), outline(-320, -180, 640, 84, WHITE),
                outline(-300, -175, 120, 20, GREY)]
    frames = {0: frame(rects, parts=[]),
              1: frame(parts=talk_box + [outline(200, -176, 70, 76, GREEN)]),
              2: frame(parts=talk_box + [outline(200, -176, 70, 76, RED)])}
    return frames, {0: [(1, 100)], 1: [(2, 100)], 33: [(1, 100)], 34: [(2, 100)]}


# /jiaoxue, the tutorial's hints (GameMain.hintSheets): each blinks the key zone of its step (anims
# 35, 36 left and right, 43..45 key 9, 32..34 keys 1, 2 and 3, 37 and 39 key 7, 41 key *, 40
# key 0); anim 5 blinks over the hero (confirm).
def jiaoxue():
    frames, anims = {1: frame(parts=[outline(-14, -70, 28, 24, YELLOW)])}, {5: blink(1, 0)}
    for anim, zone in {35: 9, 36: 10, 43: 13, 44: 13, 45: 13, 32: 4, 33: 7, 34: 8, 37: 2, 39: 2,
                       41: 14, 40: 12}.items():
        x, y, w, h = KEYPAD[zone]
        frames[anim] = frame(parts=[outline(x - 3, y - 3, w + 6, h + 6, YELLOW)])
        anims[anim] = blink(anim, 0)
    return frames, anims


# /zhizuo: the frame drawn over the credits (anim 0); /daojishi: the countdown's start mark
# (Constants.countdownIntro, anim 0) and clock (Constants.countdownIcon, anim 3).
def zhizuo():
    return {0: frame(parts=[outline(-310, -170, 620, 340, GREY)])}, {0: [(0, 100)]}


def daojishi():
    return ({1: frame(parts=[outline(-14, -14, 28, 28, WHITE), fill(-1, -10, 2, 10, WHITE)]),
             2: frame(parts=[fill(-14, -14, 28, 28, YELLOW)])}, {0: [(2, 300), (0, 100)], 3: [(1, 100)]})


def write_scripts():
    for name, make in (('duihua', duihua), ('jiaoxue', jiaoxue), ('zhizuo', zhizuo), ('daojishi', daojishi)):
        frames, anims = make()
        write_sheet(name, frames, anims)
    # the fog of GameScene's weather 3: the tiled layer and the drifting patches
    png('fog.png', 64, 64)
    png('fog01.png', 160, 60)
    png('fog02.png', 160, 60)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, make in (('zhucaidan', zhucaidan), ('UI', ui), ('UI_XNJP', ui_xnjp), ('worldmap', worldmap),
                       ('AJ', aj), ('xialuoguochang', xialuoguochang), ('HERO_DAO', hero_dao),
                       ('HERO_N', hero_n), ('suduxian', suduxian), ('HUD', hud), ('BG', bg), ('PATH', path),
                       ('HERO_DJ1', hero_dj1), ('ENEMY', enemy), ('ITEM', item), ('QTE', qte)):
        frames, anims = make()
        write_sheet(name, frames, anims)
    # A blank MIDI file: format 0, one track that only ends.
    track = b'\x00\xff\x2f\x00'
    with open(os.path.join(OUT, '1.mid'), 'wb') as out:
        out.write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)
    png('logo_0.png', 240, 120)
    png('imgRec.png', 60, 40)
    for i in (1, 2, 3):
        png('rcd%d.png' % i, 240, 270)
    # the digit strips of BitmapFont: styles 0..4, glyph size times glyph count
    for i, (w, h, n) in enumerate(((18, 19, 11), (23, 25, 11), (6, 7, 11), (7, 8, 13), (7, 8, 13))):
        png('num%d.png' % i, w * n, h)
    for name, data in MAPS.items():
        with open(os.path.join(OUT, name), 'wb') as out:
            out.write(data)
    write_scripts()


if __name__ == '__main__':
    main()
