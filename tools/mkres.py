#!/usr/bin/env python3
"""Builds the game's resource data into a class folder (the Maven build runs it in generate-resources).

    python3 tools/mkres.py <output folder>

Every resource has an id (file << 16) | entry and lies at /r/<file>/<entry> in the jar:
file 1 holds the tile maps, file 2 music, sprites and the menu graph, files 3 and 4 sprites, file 5 the
placeholder images that sprite frames cut their pieces from.  The data itself is written by the
modules tools/res_*.py, each through the functions below; they run in name order.

Sprite record (read by Sprite.java):
    u8 flags (bit0 set: positions and sizes are s16, else s8/u8; bit1 set: durations are u16, else u8)
    u8 frameCount, u8 looping, u8 absoluteTime, originX, originY, width, height, u8 0,
    frameCount x u8 (255: the frame has its own data, else the index of the frame whose data it reuses),
    frameCount x duration in ms (0: endless), u8 hasBox [box x, y, w, h, then 6 layer records],
    then one frame record for each frame with its own data.
Frame record (Background.java):
    u8 P, P x (s32 imageId, u16 srcX, u16 srcY, w, h, dx, dy, u8 transform): image pieces drawn with their
        top left at (anchor + dx, anchor + dy);
    u8 R, R x (u8 type, x, y, w, h): the typed rectangles (Frame.java) relative to the anchor.
Layer record (Layer.java): u8 K, K x (u16 time, value) keyframes.
"""
import glob
import importlib.util
import os
import struct
import sys
import zlib

OUT = None
_images = {}


def rid(file, entry):
    return (file << 16) | entry


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def resource(id, data):
    write('r/%d/%d' % (id >> 16, id & 0xFFFF), data)


def png(w, h, color=(200, 200, 200), border=None, pixels=None):
    """An RGBA PNG: a plain box of one colour with a darker border, or pixels[y][x] = (r, g, b, a)."""
    if pixels is None:
        b = border or tuple(c * 3 // 5 for c in color)
        pixels = [[(b if x in (0, w - 1) or y in (0, h - 1) else color) + (255,) for x in range(w)]
                  for y in range(h)]
    raw = b''.join(b'\0' + b''.join(bytes(p) for p in row) for row in pixels)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def image(w, h, color=(200, 200, 200), pixels=None):
    """The id of a placeholder image in file 5; equal images are written once."""
    key = (w, h, color, repr(pixels))
    if key not in _images:
        _images[key] = rid(5, len(_images))
        resource(_images[key], png(w, h, color, pixels=pixels))
    return _images[key]


def piece(w, h, dx, dy, color=(200, 200, 200), image_id=None, sx=0, sy=0, transform=0):
    """An image piece of a frame: a w x h box whose top left is at (anchor + dx, anchor + dy)."""
    return (image(w, h, color) if image_id is None else image_id, sx, sy, w, h, dx, dy, transform)


def sprite(id, width, height, origin=(0, 0), frames=None, durations=None, loop=False, absolute=False,
           box=None, layers=None, color=(200, 200, 200)):
    """Writes a sprite.  frames: a list of (pieces, rects) or None for one frame that is a plain box of the
    sprite's size; rects are (type, x, y, w, h); a frame given as an int reuses that frame's data.
    durations: ms per frame (0 = endless).  box: (x, y, w, h), then layers: 6 lists of (time, value)."""
    ox, oy = origin
    if frames is None:
        frames = [([piece(width, height, -ox, -oy, color)], [])]
    if durations is None:
        durations = [0] if len(frames) == 1 else [100] * len(frames)
    values = [ox, oy, width, height]
    for f in frames:
        if not isinstance(f, int):
            values += [v for p in f[0] for v in p[3:7]] + [v for r in f[1] for v in r[1:]]
    if box:
        values += list(box) + [v for layer in layers or [] for k in layer for v in k[1:]]
    compact = all(-128 <= v <= 127 for v in values)
    long_durations = any(d > 255 for d in durations)
    pos = (lambda v: struct.pack('>b', v)) if compact else (lambda v: struct.pack('>h', v))
    size = (lambda v: struct.pack('>B', v)) if compact else (lambda v: struct.pack('>h', v))
    out = bytearray([(0 if compact else 1) | (2 if long_durations else 0), len(frames), int(loop), int(absolute)])
    out += pos(ox) + pos(oy) + size(width) + size(height) + b'\0'
    out += bytes(f if isinstance(f, int) else 255 for f in frames)
    for d in durations:
        out += struct.pack('>H' if long_durations else '>B', d)
    out.append(1 if box else 0)
    if box:
        out += pos(box[0]) + pos(box[1]) + size(box[2]) + size(box[3])
        for layer in (layers or [[]] * 6):
            out.append(len(layer))
            for t, v in layer:
                out += struct.pack('>H', t) + pos(v)
    for f in frames:
        if isinstance(f, int):
            continue
        pieces, rects = f
        out.append(len(pieces))
        for img, sx, sy, w, h, dx, dy, tr in pieces:
            out += struct.pack('>iHH', img, sx, sy) + size(w) + size(h) + pos(dx) + pos(dy) + bytes([tr])
        out.append(len(rects))
        for t, x, y, w, h in rects:
            out += bytes([t]) + pos(x) + pos(y) + size(w) + size(h)
    resource(id, bytes(out))


def silent_midi(id):
    track = b'\0\xff\x2f\0'
    resource(id, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def main():
    global OUT
    OUT = sys.argv[1]
    here = os.path.dirname(os.path.abspath(__file__))
    sys.modules['mkres'] = sys.modules[__name__]
    for path in sorted(glob.glob(os.path.join(here, 'res_*.py'))):
        spec = importlib.util.spec_from_file_location(os.path.basename(path)[:-3], path)
        spec.loader.exec_module(importlib.util.module_from_spec(spec))


if __name__ == '__main__':
    main()
