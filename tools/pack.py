#!/usr/bin/env python3
"""Builds the resource pack from a source folder (default src/pack).

Images and other files go in as they are. A file named X.json becomes X: its JSON list (nested
lists are flattened) holds the file's int32s and strings in stream order, written as IRWFile
reads them: little-endian int32; a string is an int32 byte length, then UTF-8.
The index (fmap.b) is "CDLIST", var, count, then per file: name, from, point, length.

  python3 tools/pack.py
      src/pack -> src/main/assets/pack/resdata.r + fmap.b (var 1, pack id 0)
  python3 tools/pack.py --var 2 --id 1 --src DIR --out OUTDIR
      update: DIR -> OUTDIR/update_1.r (pack id 1) + OUTDIR/fmap.b, which also lists every
      file of the base index not in DIR.
"""
import argparse, json, os, struct

BASE = 'src/main/assets/pack/'


def s(v):
	b = v.encode('utf-8')
	return struct.pack('<i', len(b)) + b


def flat(v):
	if isinstance(v, list):
		return b''.join(flat(x) for x in v)
	return s(v) if isinstance(v, str) else struct.pack('<i', v)


def read_index(path):
	d = open(path, 'rb').read()
	p = 0
	def i32():
		nonlocal p
		p += 4
		return struct.unpack_from('<i', d, p - 4)[0]
	def st():
		nonlocal p
		n = i32()
		p += n
		return d[p - n:p].decode('utf-8')
	assert st() == 'CDLIST'
	i32()
	return [(st(), i32(), i32(), i32()) for _ in range(i32())]


def main():
	a = argparse.ArgumentParser()
	a.add_argument('--var', type=int, default=1)
	a.add_argument('--id', type=int, default=0)
	a.add_argument('--src', default='src/pack')
	a.add_argument('--out', default=BASE)
	o = a.parse_args()
	files, res = [], b''
	for root, _, names in sorted(os.walk(o.src)):
		for n in sorted(names):
			p = os.path.join(root, n)
			name = os.path.relpath(p, o.src).replace(os.sep, '/')
			if name.endswith('.json'):
				name, data = name[:-5], flat(json.load(open(p, encoding='utf-8')))
			else:
				data = open(p, 'rb').read()
			files.append((name, o.id, len(res), len(data)))
			res += data
	if o.id:
		own = {f[0] for f in files}
		files += [f for f in read_index(BASE + 'fmap.b') if f[0] not in own]
	os.makedirs(o.out, exist_ok=True)
	open(os.path.join(o.out, 'update_%d.r' % o.id if o.id else 'resdata.r'), 'wb').write(res)
	idx = s('CDLIST') + struct.pack('<ii', o.var, len(files))
	idx += b''.join(s(f[0]) + struct.pack('<iii', *f[1:]) for f in files)
	open(os.path.join(o.out, 'fmap.b'), 'wb').write(idx)
	print('%d files, %d bytes' % (len(files), len(res)))


main()
