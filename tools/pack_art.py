#!/usr/bin/env python3
"""Placeholder images of the resource pack (src/pack/icon, face, story): one solid shape each.
Icons 72x72 (item frame size): items green circles, equips blue squares, gems red diamonds.
Faces 140x140 (RF.getFaceMx scales 140 px), story pictures sized for IShowPic.
Run: python3 tools/pack_art.py   (then python3 tools/pack.py)"""
import os, struct, zlib


def png(path, w, h, rgb, shape='rect'):
	rows = []
	for y in range(h):
		row = bytearray(b'\0')
		for x in range(w):
			dx, dy = abs(2 * x + 1 - w) / w, abs(2 * y + 1 - h) / h
			inside = {'rect': True, 'circle': dx * dx + dy * dy <= 1, 'diamond': dx + dy <= 1}[shape]
			row += bytes(rgb) + b'\xff' if inside else b'\0\0\0\0'
		rows.append(bytes(row))
	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	os.makedirs(os.path.dirname(path), exist_ok=True)
	open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def main(out='src/pack/'):
	png(out + 'icon/icon_back.png', 72, 72, (150, 150, 150))
	for i in range(1, 7):
		png(out + 'icon/item%d.png' % i, 72, 72, (40, 120 + i * 20, 40), 'circle')
	for i in range(1, 11):
		png(out + 'icon/equip%d.png' % i, 72, 72, (30, 30 + i * 10, 140 + i * 10))
	for i in range(1, 5):
		png(out + 'icon/gem%d.png' % i, 72, 72, (140 + i * 25, 30, 30), 'diamond')
	for i, c in enumerate([(230, 120, 160), (120, 160, 230), (230, 190, 90), (140, 210, 150), (170, 140, 200), (90, 90, 90)]):
		png(out + 'face/%s.jpg' % ('12345'[i] if i < 5 else '404'), 140, 140, c, 'circle')
	png(out + 'face/myself_100.jpg', 100, 100, (250, 160, 60), 'circle')
	png(out + 'face/myself_72.jpg', 72, 72, (250, 160, 60), 'circle')
	png(out + 'story/bg1.png', 540, 960, (250, 230, 235))
	png(out + 'story/man1.png', 300, 600, (120, 150, 220))
	# the update test's pack replaces icon_back with a yellow one
	png('tools/update1/icon/icon_back.png', 72, 72, (230, 210, 40))


main()
