# The menu graph (resource 0x20000) read by MapScene.load: the states of the game, their menus and the
# actions that lead from one to another.
import struct
from mkres import resource

FIXED, DYNAMIC = 24, 17           # states 0..23 carry a menu, states 24..40 are run by GameScreen
GROUPS = {24: 4, 0: 0, 31: 2, 38: 5, 40: 5}
TARGETS = {0: 0}                  # action -> state
DYNAMIC_ACTIONS = {24: [0]}       # the actions of a dynamic state; -2 takes the first
EMPTY_MENU = bytes([0, 0, 0, 0]) + struct.pack('>i', -1) + struct.pack('>ib', -1, 0) + bytes([0, 0xFF, 0xFF, 0xFF, 0xFF])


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
            records += EMPTY_MENU
        else:
            acts = DYNAMIC_ACTIONS.get(s, [])
            records += bytes([len(acts)] + [a & 0xFF for a in acts])
    return head + b''.join(struct.pack('>h', o) for o in offsets) + bytes([24]) + records


resource(0x20000, graph())
