#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (R.java's numbers for every resource defined under res/)
and values/ids.xml (every @+id/@id used in res/ that R.java names). Run from the repo root."""
import os, re, sys, glob
root = os.getcwd()
rjava = open('src/main/java/com/welralor/doctorassistant/R.java', encoding='utf-8').read()
ids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n\t\}', rjava, re.S):
    t = m.group(1)
    for n, v in re.findall(r'int (\w+) = (0x[0-9a-fA-F]+);', m.group(2)):
        ids[(t, n)] = v.lower()
res = 'src/main/res'
defined = set()
used_ids = set()
for d in sorted(os.listdir(res)):
    base = d.split('-')[0]
    for f in sorted(glob.glob(os.path.join(res, d, '*'))):
        name = os.path.basename(f).split('.')[0]
        text = open(f, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        if base == 'values':
            if os.path.basename(f) in ('public.xml', 'ids.xml'):
                continue
            for tag, n in re.findall(r'<(string|color|dimen|style|attr|string-array|integer-array|array|bool|integer|declare-styleable)\s+name="([^"]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
                if t:
                    defined.add((t, n.replace('.', '_')))
            for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                defined.add((t, n))
        else:
            defined.add((base, name))
        used_ids.update(re.findall(r'@\+?id/(\w+)', text))
missing = sorted(i for i in used_ids if ('id', i) not in ids)
if missing:
    print('ids not in R.java:', missing, file=sys.stderr)
with open(os.path.join(res, 'values/ids.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(used_ids):
        if ('id', i) in ids:
            o.write('    <item type="id" name="%s"/>\n' % i)
    o.write('</resources>\n')
    defined.update(('id', i) for i in used_ids if ('id', i) in ids)
nores = sorted(k for k in defined if k not in ids)
if nores:
    print('resources not in R.java:', nores, file=sys.stderr)
with open(os.path.join(res, 'values/public.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(defined, key=lambda k: ids.get(k, 'z')):
        if (t, n) in ids:
            o.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n)]))
    o.write('</resources>\n')
