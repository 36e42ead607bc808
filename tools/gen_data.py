#!/usr/bin/env python3
"""Writes the placeholder data: /data/<id>.dat resources, blank PNGs and silent WAV tracks.

Run from the repository root: python3 tools/gen_data.py

Formats (big-endian, after `short id; byte type`):
  Sprite (type 1): int length; PNG bytes.
  ImageResource (type 3): byte nActions; per action byte nFrames; per frame short spriteId; short offX; short offY; byte transform.
"""
import os, struct, sys, zlib

out = sys.argv[1] if len(sys.argv) > 1 else "src/main/resources"
data = os.path.join(out, "data")
os.makedirs(data, exist_ok=True)


def png(w, h, argb=0):
    a, r, g, b = (argb >> 24) & 255, (argb >> 16) & 255, (argb >> 8) & 255, argb & 255
    row = b"\0" + bytes((r, g, b, a)) * w
    raw = zlib.compress(row * h, 9)

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def sprite(rid, w, h, argb=0):
    p = png(w, h, argb)
    with open(os.path.join(data, "%d.dat" % rid), "wb") as f:
        f.write(struct.pack(">hbi", rid, 1, len(p)) + p)


def anim(rid, actions):
    """actions: list of frame lists; a frame is (spriteId, offX, offY, transform)."""
    body = struct.pack(">hbb", rid, 3, len(actions))
    for frames in actions:
        body += struct.pack(">b", len(frames))
        for s, x, y, t in frames:
            body += struct.pack(">hhhb", s, x, y, t)
    with open(os.path.join(data, "%d.dat" % rid), "wb") as f:
        f.write(body)


def still(s, x, y, n=1):
    return [(s, x, y, 0)] * n


# Sprites: id -> (width, height[, colour]); transparent unless a colour is given.
SPRITES = {
    0: (120, 16), 1: (120, 16), 86: (120, 40), 93: (120, 30), 300: (24, 24), 301: (174, 95), 303: (240, 320, 0xff203050),
    304: (60, 40), 305: (240, 40), 307: (120, 126), 308: (120, 96), 310: (200, 120), 311: (120, 120), 312: (60, 60),
    313: (120, 40), 314: (20, 20), 320: (66, 66), 322: (66, 66), 327: (20, 20), 328: (20, 20), 330: (20, 20), 331: (20, 20),
    341: (120, 30), 342: (240, 320), 343: (120, 120), 344: (120, 40), 345: (120, 40), 346: (60, 20), 347: (60, 20),
    348: (240, 40), 385: (110, 16), 386: (110, 16), 387: (110, 16), 388: (110, 16), 563: (62, 16), 589: (120, 20),
    590: (60, 60), 597: (60, 20), 598: (120, 60), 599: (200, 60), 600: (110, 16), 601: (240, 40), 617: (110, 32),
    636: (60, 60), 637: (25, 25), 638: (25, 25), 639: (30, 30), 644: (30, 30), 645: (20, 20), 646: (20, 20), 647: (30, 30),
    648: (120, 180), 649: (120, 40), 652: (20, 20), 653: (20, 20), 683: (120, 40), 684: (120, 40), 685: (200, 60),
    686: (160, 40), 687: (200, 40), 688: (200, 40), 689: (200, 40), 690: (200, 40), 691: (200, 40), 692: (200, 40),
    693: (220, 100), 699: (120, 40), 700: (120, 80), 705: (20, 20), 707: (20, 20), 708: (20, 20), 710: (20, 20),
    711: (20, 20), 712: (200, 100), 716: (20, 20), 22: (200, 30), 29: (200, 30), 41: (200, 30), 44: (200, 30),
}
GEM_COLOURS = [0xffe04040, 0xff40c040, 0xff4060e0, 0xffe0c040, 0xffc040c0, 0xff40c0c0, 0xffe08030, 0xfff0f0f0, 0xff806040]
for i, c in enumerate(GEM_COLOURS):
    SPRITES[800 + i] = (30, 30, c)               # gem i
    SPRITES[810 + i] = (34, 34, c | 0xff000000)  # special gem i (drawn larger)
SPRITES[820] = (30, 30, 0xff707070)              # stone tile
SPRITES[821] = (40, 50, 0xff30a030)              # character
SPRITES[822] = (38, 38, 0x60ffffff)              # selection cursor / markers
SPRITES[823] = (12, 12, 0xc0ffff80)              # small effect

for rid, v in SPRITES.items():
    sprite(rid, *v)

# Gems: actor i has resId 73 + i (actions idle, selected, special); the stone tile has resId 72.
for i in range(9):
    anim(73 + i, [still(800 + i, -15, -15), still(800 + i, -15, -17), still(810 + i, -17, -17)])
anim(72, [still(820, -15, -15)] * 3)
# Characters (actors 10..21): actions 0..5; action 2 needs frame 4, action 4 frames 17 and 18.
for k in range(12):
    anim(400 + k, [still(821, 0, -50), still(821, 0, -52), still(821, 0, -50, 6), still(821, 0, -50),
                   still(821, 0, -50, 20), still(821, 0, -50)])
ONE = {82: 822, 83: -1, 84: 822, 87: -1, 92: 822, 382: -1, 632: -1, 698: 823}
for rid, s in ONE.items():
    anim(rid, [still(s, -19, -19) if s == 822 else still(s, -6, -6)])
anim(147, [still(823, -6, -6, 4)])               # gem removal waits for frame 3
anim(85, [still(823, -6, -6, 6)] * 2)            # freeze: holds at frame 5, ends at frame 5 of action 1
anim(146, [still(823, -6, -6, 7)])               # special-gem sparkles (kind 1) end at frame 6
anim(616, [still(823, -6, -6, 7)])               # and those of kinds 2 and 4
anim(148, [still(-1, 0, 0), still(-1, 0, 0, 6), still(-1, 0, 0, 6)])
anim(299, [still(-1, 0, 0, 4)])
anim(340, [still(-1, 0, 0, 6)])
anim(655, [still(-1, 0, 0, 11)])
anim(715, [still(-1, 0, 0, 11)])

for name, (w, h) in {"L0": (240, 320), "L1": (240, 320), "L2": (240, 320), "L4": (240, 43), "splogo": (120, 60)}.items():
    with open(os.path.join(out, name + ".png"), "wb") as f:
        f.write(png(w, h))

# Silent tracks: 0.5 s of 8 kHz 8-bit mono PCM.
pcm = b"\x80" * 4000
wav = (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
       + b"data" + struct.pack("<I", len(pcm)) + pcm)
for name in ("menuMusic", "gameMusic", "gameMusicFast"):
    with open(os.path.join(out, name + ".wav"), "wb") as f:
        f.write(wav)
