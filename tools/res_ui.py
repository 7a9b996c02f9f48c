# The screens' data: the music, and the sprites that the screens (GameScreen, LevelScreen, MainMenuScreen,
# MenuScreen) and Gfx load: title, intro and ending, loading bar, battle panel, dialogue portraits.  The art is
# blank placeholder boxes, except the digits, which are drawn as pixel glyphs so that numbers can be read.
# Sizes fit the 240x320 screen and the 48x36 cells; an origin is the point drawn at the given position.
from mkres import sprite, piece, image, silent_midi

GOLD, BLUE, RED, GREEN, GREY, DARK, WHITE = (230, 190, 70), (70, 110, 220), (200, 60, 50), (60, 170, 80), \
    (150, 150, 150), (70, 70, 70), (255, 255, 255)

# music: 1 menu, 2 sound-on jingle (also sound #14), 3 and 4 battle, 5 and 6 won and lost
for entry in range(1, 7):
    silent_midi(0x20000 + entry)


def box(id, w, h, origin=(0, 0), color=GREY, frames=1, duration=0, loop=False, rects=()):
    """A sprite of frames plain boxes, the later ones lighter; rects are the typed rectangles of each frame."""
    ox, oy = origin
    colors = [tuple(min(255, c + 40 * i) for c in color) for i in range(frames)]
    sprite(id, w, h, origin, frames=[([piece(w, h, -ox, -oy, c)], list(rects)) for c in colors],
           durations=[duration] * frames, loop=loop)


def outline(w, h, color):
    """The id of an image that is only a two-pixel frame of the colour (what it marks stays visible)."""
    pixels = [[color + (255,) if min(x, y, w - 1 - x, h - 1 - y) < 2 else (0, 0, 0, 0) for x in range(w)]
              for y in range(h)]
    return image(w, h, color, pixels=pixels)


def marker(id, w, h, origin, colors, duration=250, loop=True):
    """A sprite whose frames are outlines of the colours (None: an empty frame)."""
    ox, oy = origin
    sprite(id, w, h, origin, frames=[([piece(w, h, -ox, -oy, image_id=outline(w, h, c))] if c else [], [])
                                     for c in colors], durations=[duration] * len(colors), loop=loop)


# --- Gfx: the digits 0..9 and '/' (3x5 glyphs drawn twice as large, with a dark shadow), the panel border ---
GLYPHS = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
          '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111',
          '001001010100100']
DW, DH = 7, 11


def digit_strip():
    pixels = [[(0, 0, 0, 0)] * (DW * len(GLYPHS)) for _ in range(DH)]
    for n, glyph in enumerate(GLYPHS):
        for shade, shift in (((0, 0, 0, 255), 1), (WHITE + (255,), 0)):
            for i, bit in enumerate(glyph):
                for dy in range(2):
                    for dx in range(2):
                        if bit == '1':
                            pixels[(i // 3) * 2 + dy + shift][n * DW + (i % 3) * 2 + dx + shift] = shade
    return image(DW * len(GLYPHS), DH, WHITE, pixels=pixels)


STRIP = digit_strip()
sprite(0x20100, DW, DH, frames=[([piece(DW, DH, 0, 0, image_id=STRIP, sx=n * DW)], []) for n in range(11)],
       durations=[100] * 11)
EDGE = 3
box(0x20101, 16, EDGE, color=GOLD)                    # top edge
box(0x20102, 16, EDGE, color=GOLD)                    # bottom edge
box(0x20103, EDGE, 16, color=GOLD)                    # left edge
box(0x20104, EDGE, 16, color=GOLD)                    # right edge
box(0x20105, EDGE, EDGE, color=WHITE)                 # corner

# --- GameScreen: title (state 24), intro (25), loading bar, ending (39) ---
TITLE = [(40 + 16 * i, 16 + 6 * i) for i in range(11)]
sprite(0x20009, 200, 80, (100, 40), frames=[([piece(w, h, -w // 2, -h // 2, GOLD)], []) for w, h in TITLE],
       durations=[150] * 10 + [1500])
box(0x2000a, 200, 120, (100, 120), BLUE, duration=3000)          # intro story, falls from the top
box(0x2000b, 160, 20, (80, 0), GOLD)                             # subtitle, Chinese
box(0x2000c, 160, 20, (80, 0), GOLD)                             # subtitle, French
box(0x4004f, 12, 10, color=DARK)                                 # loading bar: empty segment
box(0x40050, 12, 10, color=(240, 150, 40))                       # filled segment
box(0x40051, 12, 10, color=(255, 230, 80))                       # filled middle segment
box(0x400d1, 200, 100, (100, 50), GOLD, frames=3, duration=4000)  # ending picture, 12 s
box(0x400d2, 120, 20, (60, 0), GOLD)                             # bonus label
box(0x400da, 120, 20, (60, 0), GOLD)                             # bonus label, French

# --- LevelScreen: the cursor's arrows (idle, pressed), the cursor box (normal, on a target) ---
for idle, pressed, w, h, origin in ((0x30028, 0x30029, 12, 8, (6, 10)), (0x30022, 0x30023, 12, 8, (6, -38)),
                                    (0x30024, 0x30025, 8, 12, (34, -12)), (0x30026, 0x30027, 8, 12, (-26, -12))):
    box(idle, w, h, origin, GREY)
    box(pressed, w, h, origin, WHITE, frames=2, duration=150, loop=True)
marker(0x30021, 48, 36, (24, 0), [WHITE, GOLD])
marker(0x3002a, 48, 36, (24, 0), [RED, WHITE])
# the enemy to come above each column (unitSprite), from the top of the screen
for id in (0x3006c, 0x30077, 0x3002c, 0x4000f, 0x3003a, 0x30048, 0x30051, 0x400bf):
    box(id, 24, 24, (12, 24), RED)
# the battle panel: coin icon (rectangle 0 = its box), kill counter plate (rectangle 0 = the counter's band,
# above the panel), kill icon, slot (normal, selected), bar under the panel (tile, left end), arsenal key
box(0x4024b, 20, 20, color=GOLD, frames=2, duration=150, rects=[(0, 0, 0, 20, 20)])
box(0x40244, 90, 20, (100, 20), BLUE, frames=2, duration=100, rects=[(0, -100, -20, 90, 20)])
box(0x40245, 16, 16, (18, 18), RED, frames=2, duration=200)
box(0x40246, 34, 46, color=DARK, frames=2, duration=100)
box(0x40243, 16, 24, (0, 4), DARK)
box(0x402d8, 16, 24, (0, 4), GREY)
box(0x2002a, 20, 14, (0, 14), GOLD, frames=2, duration=100)
# unit icons in the slots: ready, producing, not affordable; 0x40235 is the flash when one is ready
for id, color in zip((0x40239, 0x40234, 0x40236, 0x40238, 0x40237, 0x40232, 0x40230, 0x40231, 0x40233),
                     (BLUE, GREEN, RED, GOLD, (120, 80, 200), (40, 160, 160), (200, 100, 40), (160, 60, 120),
                      GREY)):
    sprite(id, 28, 28, (-3, -2), frames=[([piece(28, 28, 3, 2, c)], []) for c in (color, GREY, DARK)],
           durations=[100] * 3)
marker(0x40235, 28, 28, (-3, -2), [WHITE, GOLD, None], duration=100, loop=False)
for id in (0x4023a, 0x4023b, 0x4023c, 0x4023d):                 # upgrade level badges 1..4 on a slot
    box(id, 8, 8, (-24, -2), GOLD, frames=3, duration=100)

# --- MainMenuScreen: tutorial pointer, new unit icons, dialogue portraits (left: ours, right: the others),
# the speaker's name plate (left, right), sparks ---
box(0x40042, 16, 16, (8, 16), WHITE, frames=2, duration=300, loop=True)
for id in (0x4002b, 0x40023, 0x40025, 0x40029, 0x40027, 0x40021, 0x4001d, 0x4001f):
    box(id, 32, 32, color=BLUE)
box(0x40067, 80, 100, (0, 100), BLUE, frames=2, duration=100)
for id in (0x3002b, 0x2002b, 0x4004d, 0x4004e, 0x400c2):
    box(id, 80, 100, (80, 100), RED, frames=2, duration=100)
box(0x4005d, 40, 12, (0, 12), BLUE)
box(0x40062, 40, 12, (40, 12), RED)
sprite(0x2004b, 6, 6, (3, 3), frames=[([piece(s, s, -s // 2, -s // 2, c)], [])
                                      for s, c in ((6, WHITE), (4, GOLD), (3, (240, 150, 40)), (2, RED))],
       durations=[100] * 4)

# --- MenuScreen: the lock on a level that is not open yet ---
box(0x40055, 12, 14, color=GREY)
