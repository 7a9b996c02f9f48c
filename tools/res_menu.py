# The menu graph (resource 0x20000) read by MapScene.load: the states of the game, their menus and the
# actions that lead from one to another; and the corner piece of the framed panels (MapNode.border).
import struct
from mkres import resource, sprite

FIXED, DYNAMIC = 24, 17           # states 0..23 carry a menu, states 24..40 are run by GameScreen
GROUPS = {24: 4, 39: 4, 0: 0, 2: 0, 4: 0, 15: 0, 16: 0, 10: 1, 31: 2, 38: 5, 40: 5}
TARGETS = {                       # action -> state (-1: the action only runs GameScreen.onCommand)
    0: 0,                         # to the main menu (the title's end, 否 in the exit question)
    2: 2, 3: 4, 4: 38, 5: 15, 10: 16,   # main menu: 退出, 设置, 开始游戏, 帮助, 关于
    11: 31,                       # 继续游戏: the level the saved progress points at
    6: 40, 20: 0,                 # chapter select: a chapter chosen / back
    7: 31, 8: 38,                 # level list: play / back
    9: 10, 14: 31, 32: 0,         # battle: pause menu, 继续 (MainMenuScreen.refresh sets the battle's soft keys again), 返回主菜单
    12: 40, 13: 40, 19: 31,       # battle over (Chance): saved, back to the level list; the level again (MainMenuScreen.restart)
    33: 39,                       # the last level won: the ending
    15: -1, 22: -1,               # sound on/off (pause menu, options)
    34: 6, 40: 27, 41: 26,        # exit through the recommend page, recommend page, QQ game centre
    42: -1,                       # 玩家投票: GameScreen.onCommand opens the vote page
}
DYNAMIC_ACTIONS = {24: [0], 39: [0]}       # the actions of a dynamic state; -2 takes the first

SELECT, BACK = 0, 5               # soft-key commands (Resources): 选择, 返回
LEFT_TOP = 20                     # Graphics.TOP | LEFT: a text page's items align left


def text(id):
    return struct.pack('>i', id)


def media(count):
    return struct.pack('>ib', -1, 0) * count


def menu(title, items, kind=3, style=3, keys=((SELECT, None), (BACK, None))):
    """A fixed state's record: type 3 fills the screen, 4 is a centred box; keys are the (command, action)
    of the left and right soft keys (None: no action; BACK then returns to the previous state)."""
    out = bytes([len(items), 1, style, kind]) + text(title) + media(1) + bytes([3])
    for command, action in keys:
        out += struct.pack('>bB', command, 255 if action is None else action)
    return out + b''.join(items)


def item(id, action):
    return bytes([0]) + text(id) + media(3) + bytes([action])


def choice(id, values, action):
    return bytes([1]) + text(id) + media(4) + bytes([len(values)]) + b''.join(map(text, values)) \
        + media(len(values)) + bytes([action])


def label(id):
    return bytes([4]) + text(id) + media(1)


NONE = label(-1)                  # a place that GameScreen.shouldShow keeps hidden
MENUS = {
    0: menu(240, [NONE, NONE, NONE, item(242, 11), item(241, 4), NONE, item(243, 3), item(-1, 40),
                  item(-1, 41), item(244, 5), NONE, item(245, 10), NONE, item(400, 42), item(246, 2)], keys=((SELECT, None), (-1, None))),
    2: menu(246, [label(247), item(248, 34), item(249, 0)], kind=4),
    4: menu(243, [choice(250, [252, 251], 22)]),
    10: menu(253, [item(254, 14), choice(250, [252, 251], 15), NONE, NONE, NONE, item(255, 32)], keys=((SELECT, None), (BACK, 14))),
    15: menu(244, [label(256)], style=LEFT_TOP, keys=((-1, None), (BACK, None))),
    16: menu(245, [label(257)], style=LEFT_TOP, keys=((-1, None), (BACK, None))),
}
EMPTY_MENU = menu(-1, [], kind=0, keys=((-1, None), (-1, None)))


def graph():
    states = FIXED + DYNAMIC
    actions = max(TARGETS) + 1
    head = bytes([actions, 0]) + b''.join(struct.pack('>h', TARGETS.get(a, -1)) for a in range(actions))
    head += bytes([8, FIXED, DYNAMIC, 0]) + b''.join(struct.pack('>b', GROUPS.get(s, -1)) for s in range(states))
    size = len(head) + 2 * states + 1
    records, offsets = bytearray(), []
    for s in range(states):
        offsets.append(size + len(records))
        if s < FIXED:
            records += MENUS.get(s, EMPTY_MENU)
        else:
            acts = DYNAMIC_ACTIONS.get(s, [])
            records += bytes([len(acts)] + [a & 0xFF for a in acts])
    return head + b''.join(struct.pack('>h', o) for o in offsets) + bytes([24]) + records


resource(0x20000, graph())
sprite(0x20007, 6, 6, color=(224, 192, 96))
