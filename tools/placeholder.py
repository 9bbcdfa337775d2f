#!/usr/bin/env python3
"""Plain placeholder art: one solid shape in a small PNG.
usage: placeholder.py NAME [--color RRGGBB] [--shape rect|oval] [--size WxH] [--dir src/main/res/drawable]
Without --color the colour comes from the name (the same name always gives the same file), so
different names (e.g. nav_me and nav_me_on) look different. Run from the repo root."""
import argparse, hashlib, os, struct, zlib
ap = argparse.ArgumentParser()
ap.add_argument('name'); ap.add_argument('--color'); ap.add_argument('--shape', default='rect')
ap.add_argument('--size', default='32x32'); ap.add_argument('--dir', default='src/main/res/drawable')
a = ap.parse_args()
w, h = map(int, a.size.split('x'))
if a.color:
    rgb = bytes.fromhex(a.color)
else:
    d = hashlib.md5(a.name.encode()).digest()
    rgb = bytes(60 + d[i] % 150 for i in range(3))
rows = []
for y in range(h):
    row = b'\x00'
    for x in range(w):
        inside = True
        if a.shape == 'oval':
            cx, cy = (w - 1) / 2, (h - 1) / 2
            inside = ((x - cx) / (w / 2)) ** 2 + ((y - cy) / (h / 2)) ** 2 <= 1
        row += rgb + (b'\xff' if inside else b'\x00')
    rows.append(row)
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
os.makedirs(a.dir, exist_ok=True)
with open(os.path.join(a.dir, a.name + '.png'), 'wb') as f:
    f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))
