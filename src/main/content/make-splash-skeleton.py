#!/usr/bin/python3
"""Writes the splash screen's placeholder Spine skeleton in spine-libgdx 4.0's binary format
(src/main/assets/splash/skeles/splash-screen.skel, read by SkeletonBinary because of its .skel
extension) with its atlas and page: one root bone, one slot per layer (sky, road, trees, clouds,
clouds2), each a region attachment drawn from a solid tile, and the animations that the splash
plays ("animation", "clouds", "clouds2", "road", "trees"), each keying its layer's attachment over
two seconds.

Run from the project root:  /usr/bin/python3 src/main/content/make-splash-skeleton.py
"""
import os
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))))
OUT = os.path.join(ROOT, 'src/main/assets/splash/skeles')
WIDTH, HEIGHT = 1440.0, 1980.0
# slot: (colour, x, y, width, height) of its region attachment, in skeleton units (origin at the
# bottom centre)
LAYERS = {'sky': ((120, 190, 230), 0, 990, 1440, 1980),
          'road': ((120, 110, 100), 0, 300, 1440, 600),
          'trees': ((60, 140, 70), 0, 750, 1440, 300),
          'clouds': ((250, 250, 250), -300, 1600, 600, 200),
          'clouds2': ((225, 225, 235), 350, 1750, 500, 160)}
ANIMATIONS = {'animation': 'sky', 'clouds': 'clouds', 'clouds2': 'clouds2', 'road': 'road', 'trees': 'trees'}


def varint(n):
    out = b''
    while True:
        byte = n & 0x7F
        n >>= 7
        if n:
            out += bytes([byte | 0x80])
        else:
            return out + bytes([byte])


def string(s):
    if s is None:
        return varint(0)
    data = s.encode('utf-8')
    return varint(len(data) + 1) + data


def f(x):
    return struct.pack('>f', x)


def i32(x):
    return struct.pack('>i', x)


def skeleton():
    slots = list(LAYERS)
    strings = slots  # attachment names are string refs: index + 1
    ref = lambda name: varint(strings.index(name) + 1)
    out = struct.pack('>q', 0) + string('4.0.64') + f(-WIDTH / 2) + f(0) + f(WIDTH) + f(HEIGHT)
    out += b'\x00'  # no nonessential data
    out += varint(len(strings)) + b''.join(string(s) for s in strings)
    # bones: root only
    out += varint(1) + string('root') + f(0) * 3 + f(1) * 2 + f(0) * 3 + varint(0) + b'\x00'
    # slots
    out += varint(len(slots))
    for name in slots:
        out += string(name) + varint(0) + i32(-1) + i32(-1) + ref(name) + varint(0)
    out += varint(0) * 3  # ik, transform and path constraints
    # default skin: one region attachment per slot
    out += varint(len(slots))
    for index, name in enumerate(slots):
        _, x, y, w, h = LAYERS[name]
        out += varint(index) + varint(1) + ref(name)
        out += varint(0) + b'\x00' + varint(0)  # name = key, type region, path = name
        out += f(0) + f(x) + f(y) + f(1) + f(1) + f(w) + f(h) + i32(-1)
    out += varint(0)  # other skins
    out += varint(0)  # events
    out += varint(len(ANIMATIONS))
    for animation, slot in ANIMATIONS.items():
        out += string(animation) + varint(1)
        out += varint(1) + varint(slots.index(slot)) + varint(1)  # one slot, one timeline
        out += b'\x00' + varint(2)  # attachment timeline, two frames
        out += f(0) + ref(slot) + f(2) + ref(slot)
        out += varint(0) * 5  # bone, ik, transform, path and deform timelines
        out += varint(0) * 2  # draw order and event timelines
    return out


def main():
    from PIL import Image
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, 'splash-screen.skel'), 'wb') as skel:
        skel.write(skeleton())
    page = Image.new('RGBA', (8 * len(LAYERS), 8), (0, 0, 0, 0))
    lines = ['splash-screen.png', 'size:%d,8' % page.width, 'format:RGBA8888', 'filter:Linear,Linear',
             'repeat:none', 'pma:true']
    for index, (name, (colour, *_)) in enumerate(LAYERS.items()):
        page.paste(colour + (255,), (index * 8, 0, index * 8 + 8, 8))
        lines += [name, 'bounds:%d,0,8,8' % (index * 8)]
    page.save(os.path.join(OUT, 'splash-screen.png'))
    with open(os.path.join(OUT, 'splash-screen.atlas'), 'w') as atlas:
        atlas.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
