# The battle's data: the sprites that Unit and GameField load, the tile art of Camera and the 40 tile
# maps of file 1 (LevelMap).  The art is blank placeholder boxes; the typed rectangles of the unit sprites
# are game data (Unit.applyFrames): 0 body, 1 hit box, 2 attack (its range grows from it), 3 damage
# marker, 4 level badge (towers only), 5 health bar, 10 the line that reaches the base (enemies only).
# A tower's rectangles are relative to the top left of its 48x36 cell, an enemy's to the top left of the
# cell it enters the field in.
from mkres import sprite, piece

TOWER, ENEMY, BOSS, SHOT, BLAST, DARK = (70, 110, 220), (200, 60, 50), (150, 30, 120), (250, 220, 60), \
    (255, 140, 0), (60, 60, 60)


def frame(box, rects=(), color=(200, 200, 200)):
    """One frame: a box (x, y, w, h) drawn in the colour, and the typed rectangles."""
    x, y, w, h = box
    return [piece(w, h, x, y, color)] if w and h else [], list(rects)


def look(id, box, rects=(), color=(200, 200, 200), frames=1, duration=0, loop=True, size=(48, 36)):
    """A sprite of one look: frames copies of a frame, each shown for duration ms (0: for ever)."""
    f = frame(box, rects, color)
    sprite(id, size[0], size[1], frames=[f] + [0] * (frames - 1), durations=[duration] * frames, loop=loop)


def empty(id, frames=1, duration=0):
    sprite(id, 1, 1, frames=[([], [])] + [0] * (frames - 1), durations=[duration] * frames)


# --- towers -------------------------------------------------------------------------------------------
def tower_rects(attack_width, attack_x=None):
    ax = (48 - attack_width) // 2 if attack_x is None else attack_x
    return [(0, 4, 2, 40, 32), (1, 4, 4, 40, 28), (2, ax, 0, attack_width, 36), (3, 18, 8, 12, 12),
            (4, 40, 4, 0, 0), (5, 8, -4, 32, 3)]


BODY = (4, 2, 40, 32)


def tower(ids, rects_in, attack_width, attack_x=None):
    """A tower's looks: idle, attack (500 ms), destroyed (600 ms); the rectangles in rects_in."""
    for i, (id, frames, duration) in enumerate(zip(ids, (2, 2, 3), (250, 250, 200))):
        rects = tower_rects(attack_width, attack_x) if i == rects_in else ()
        look(id, BODY if i < 2 else (8, 8, 32, 24), rects, TOWER if i < 2 else DARK, frames, duration, i == 0)


tower((262310, 262320, 262317), 1, 6, 21)          # 3 gun, fires 21
tower((262259, 262263, 262260), 1, 8)              # 5 cannon, fires 22
tower((262272, 262281, 262278), 1, 8)              # 1 laser, its beam 31
tower((262298, 262308, 262305), 0, 12)             # 4 hook, fires 25
tower((262253, 262256, 262254), 0, 24)             # 7 strike tower
for ids in ((262319, 262321, 262318), (262262, 262264, 262261), (262280, 262282, 262279), (262307, 262309, 262306),
            (262258, 262257, 262255)):
    for id in ids:
        empty(id)
# 0 bunker: destroyed, then one look a level with a normal and a damaged frame
look(262332, (8, 8, 32, 24), (), DARK, 3, 200, False)
for id in (262322, 262324, 262326, 262328, 262330):
    sprite(id, 48, 36, frames=[frame(BODY, [(0, 4, 2, 40, 32), (1, 4, 4, 40, 28), (4, 40, 4, 0, 0)], TOWER),
                               frame(BODY, (), DARK)], durations=[100, 100])
for id in (262333, 262323, 262325, 262327, 262329, 262331):
    empty(id)
# 2 time bomb: its blast a level, then its look a level (the attack rectangle gives it its fuse)
for id in (262284, 262287, 262290, 262293, 262296):
    look(id, (0, 0, 48, 36), (), BLAST, 3, 200, False)
for id in (262283, 262286, 262289, 262292, 262295):
    look(id, (12, 8, 24, 24), [(0, 12, 8, 24, 24), (2, 12, 8, 24, 24), (3, 18, 14, 12, 12), (4, 36, 8, 0, 0),
                               (5, 12, 2, 24, 3)], TOWER, 2, 250)
for id in (262285, 262288, 262291, 262294, 262297):
    empty(id)
# 6 bomber
look(262230, (4, 0, 40, 36), [(0, 4, 0, 40, 36)], TOWER)
empty(262231)

# --- enemies ------------------------------------------------------------------------------------------
ENEMY_RECTS = [(0, 8, 0, 32, 30), (1, 8, 2, 32, 26), (2, 20, 26, 8, 4), (3, 18, 8, 12, 12), (5, 8, -5, 32, 4),
               (10, 0, 30, 0, 0)]
EBODY = (8, 0, 32, 30)


def enemy(walk, others, overlays=()):
    """walk: the look with the rectangles; others: (id, frames, ms) of the other looks."""
    look(walk, EBODY, ENEMY_RECTS, ENEMY, 2, 250)
    for id, frames, duration in others:
        look(id, EBODY, (), ENEMY, frames, duration, False)
    for id in overlays:
        empty(id)


ATTACK, BLOCKED, HIT, RELOAD = (2, 250), (1, 0), (3, 200), (2, 250)
look(196717, (12, 10, 24, 20), (), DARK, 3, 200, False)      # the death of every enemy
empty(196718)
enemy(196721, [(196723,) + ATTACK, (196725,) + BLOCKED, (196719,) + HIT], (196722, 196724, 196726, 196720))
enemy(262144, [(262146,) + ATTACK, (262148,) + BLOCKED, (196729,) + HIT], (262145, 262147, 262149, 196730))
enemy(262153, [(262155,) + ATTACK, (262157,) + BLOCKED, (262151,) + HIT], (262154, 262156, 262158, 262152))
enemy(196658, [(196662,) + ATTACK, (196664,) + BLOCKED, (196660,) + RELOAD, (196656,) + HIT],
      (196659, 196663, 196665, 196661, 196657))
# 11 tank: a hull look and a turret look drawn over it; the turret of the driving look has the rectangles
look(262168, EBODY, ENEMY_RECTS, ENEMY, 2, 250)
for id, frames, duration in ((262166, 2, 250), (262170,) + HIT, (262172, 1, 0), (262169,) + ATTACK, (262163,) + HIT):
    look(id, EBODY, (), ENEMY, frames, duration, False)
for id in (262167, 262171, 262164):
    empty(id)
enemy(196669, [(196675,) + ATTACK, (196677,) + BLOCKED, (196667,) + HIT, (196670, 1, 0), (196672, 1, 0)],
      (196674, 196676, 196678, 196668, 196671, 196673))
# 13 paratrooper: the looks of its drop (10..13) and the parachute drawn over them
enemy(196707, [(196710,) + RELOAD, (196712,) + ATTACK, (196714,) + BLOCKED, (196701,) + HIT, (196703, 1, 0),
               (196706, 2, 250), (196705, 1, 0), (196704, 2, 150)], (196708, 196711, 196713, 196715, 196702))
look(196709, (4, -30, 40, 28), (), (240, 240, 240))
enemy(196679, [(196687,) + ATTACK, (196684,) + HIT], (196686, 196688, 196685))
enemy(196696, [(196698,) + ATTACK, (196693,) + HIT], (196697, 196694))

# --- shots --------------------------------------------------------------------------------------------
def shot(ids, size, hit=200, part=0):
    """A shot's looks: its hit (hit ms) then one look a level, or a single look; the rectangle its size
    (w, h) is read from is part 0 or part 2 of the second look."""
    w, h = size
    x = -(w // 2) if part == 0 else 0
    rects = [(0, x, 0, w, h)] if part == 0 else [(t, 0, 0, w, h) for t in (0, 1, 2)]
    for i, id in enumerate(ids):
        if i == 0:
            look(id, (x - 4, -4, w + 8, h + 8), (), BLAST, 2, hit // 2, False)
        else:
            look(id, (x, 0, w, h), rects, SHOT)


shot((262311, 262312, 262313, 262314, 262315, 262316), (6, 10))       # 21
shot((262265, 262266, 262267, 262268, 262269, 262270), (8, 12))       # 22
shot((262299, 262300, 262301, 262302, 262303, 262304), (12, 6), 1500)  # 25 hook: its head lasts as long as it flies
shot((196653, 196654), (8, 10), part=2)                               # 23
shot((262160, 262161), (8, 10), part=2)                               # 24
shot((196699, 196700), (8, 10), part=2)                               # 26
shot((196681, 196682), (8, 10), part=2)                               # 27
shot((196690, 196691), (8, 12), part=2)                               # 28
shot((196630, 196631), (10, 12), part=2)                              # 30
for id in (262271, 196655, 262162, 196683, 196692):
    empty(id)
for id in (262273, 262274, 262275, 262276, 262277):                   # 31 beam, a look a level
    look(id, (0, 0, 8, 8), [(0, 0, 0, 8, 8)], (120, 240, 255))
look(131148, (-6, 0, 12, 12), [(0, -6, 0, 12, 12)], DARK)             # 37 chain
look(131145, (-6, 0, 12, 6), [(0, -6, 0, 12, 6)], BLAST, 2, 100, False)  # 29 down-beam
look(131146, (-6, 0, 12, 6), [(0, -6, 0, 12, 6)], BLAST, 3, 500, False)  # as long as it flies
look(131132, (0, 0, 48, 36), (), BLAST, 3, 150, False)                # the enemy row breaks / a bomb hits
sprite(131133, 48, 36, frames=[frame((0, 8, 48, 28), (), c) for c in ((200, 170, 110), (160, 130, 80), DARK)],
       durations=[150] * 3)                                            # the base row's wall, and its fall
for id in (262232, 262233, 262234, 262235, 262236):                   # 35 a bomb misses, a look a level
    look(id, (12, 10, 24, 16), (), DARK, 2, 150, False)

# --- bosses (two columns wide) ------------------------------------------------------------------------
BBODY = (8, 0, 80, 60)
BOSS_RECTS = [(0, 8, 0, 80, 60), (1, 8, 4, 80, 52), (2, 44, 56, 8, 4), (3, 30, 20, 12, 12), (3, 54, 20, 12, 12),
              (5, 8, -6, 80, 5), (10, 0, 60, 0, 0)]


def boss(ids, rects_in, hop=None):
    """ids: (id, frames, ms) of each look, None for a look the code leaves out. Every look ends: a boss that
    is stunned waits for the end of its look."""
    for i, entry in enumerate(ids):
        if entry is None:
            continue
        id, frames, duration = entry
        if i == hop:
            # the hop sideways: part 1 moves 4 pixels a frame (Unit reads its steps)
            sprite(id, 96, 60, frames=[frame(BBODY, [(0, 8, 0, 80, 60), (1, 4 * k, 0, 1, 1)], BOSS)
                                       for k in range(frames)], durations=[duration] * frames)
        else:
            look(id, BBODY, BOSS_RECTS if i == rects_in else (), BOSS if i != 4 else DARK, frames, duration,
                 i == 0, (96, 60))


DEATH, LONG = (3, 300), (4, 250)
boss([(131135, 2, 300), None, None, (131143, 2, 300), (131137,) + DEATH, (131141,) + ATTACK, (131139,) + LONG], 5)
boss([(196622, 2, 300), None, None, None, (196620,) + DEATH, (196628,) + ATTACK, (196624, 2, 300), (196626, 2, 300)], 0)
boss([(131152, 2, 300), (196610, 12, 60), (196608, 12, 60), (196617, 2, 300), (131149,) + DEATH, (196615,) + ATTACK,
      (196613,) + ATTACK, (196613,) + ATTACK, (131151,) + LONG], 0, hop=2)
boss([(196634, 2, 300), None, None, (196638, 2, 300), (196632,) + DEATH, (196636,) + ATTACK], 0)
for id in (131136, 131144, 131140, 131142, 196623, 196621, 196629, 196625, 196627, 196612, 196611, 196609, 196618,
           131150, 196616, 196614, 196635, 196639, 196633, 196637):
    empty(id)

# --- marks over the units -----------------------------------------------------------------------------
for id in (262209, 262208, 262207, 262206):                            # damage markers (centred)
    look(id, (-3, -3, 6, 6), (), (255, 60, 0), 2, 200)
look(262165, (0, 30, 48, 6), (), DARK, 2, 200)                         # shadows
look(196728, (0, 30, 48, 6), (), DARK, 2, 200)
for id in (262188, 262189, 262190, 262191):                            # level badges 1..4
    look(id, (-6, 0, 6, 6), (), (255, 215, 0))
look(262361, (-4, 0, 8, 8), (), (255, 255, 255), 3, 500, False)        # the countdown of a stunned enemy

# --- the rows of the field (GameField) ----------------------------------------------------------------
empty(131126)                                                          # the border and frame of the base row
empty(131127, 2, 200)
empty(131128)                                                          # the backdrop
empty(131134)
# a cell of the enemy row and of the base row: whole, cracked on the right, left, both sides, destroyed
sprite(131131, 48, 36, frames=[frame((0, 0, 48, 36), (), c) for c in
                               ((150, 150, 150), (130, 130, 130), (130, 130, 130), (130, 130, 130), DARK)],
       durations=[100] * 5)

# --- the map: Camera's tile art and the 40 maps -------------------------------------------------------
SIDE, FIELD, FIELD2, CAMP, BASE = range(5)
sprite(0x20064, 48, 36, frames=[frame((0, 0, 48, 36), (), c) for c in
                                ((40, 110, 40), (110, 180, 90), (100, 170, 80), (150, 120, 80), (90, 100, 130))],
       durations=[100] * 5)

from mkres import resource


def level_map(level):
    """Seven columns (one of scenery on each side) and a height that grows with the chapter; the first
    three levels are short, so that LevelMap repeats their first row up to the height of the screen."""
    rows = 12 if level < 3 else 14 + level // 10
    tiles = []
    for r in range(rows):
        for c in range(7):
            if c in (0, 6):
                tiles.append(SIDE)
            elif r < 5:
                tiles.append(CAMP)
            elif r >= rows - 3:
                tiles.append(BASE)
            else:
                tiles.append(FIELD if (r + c) % 2 else FIELD2)
    return bytes([7, rows] + tiles)


for level in range(40):
    resource((1 << 16) | (level + 1), level_map(level))
