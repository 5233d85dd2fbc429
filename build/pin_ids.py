#!/usr/bin/env python3
"""Build step before aapt: pins every resource that src/main/res defines to the id its name has in the
project's R classes, by writing values/public.xml (and an id item for each R.id name) into a generated res folder.
Usage: pin_ids.py <java src> <res> <generated res>"""
import os, re, sys
from xml.etree import ElementTree as ET

java, res, out = sys.argv[1:4]
ids = {}  # (type, R name) -> id
for root, _, files in os.walk(java):
    for f in files:
        if f != 'R.java':
            continue
        cur = None
        for line in open(os.path.join(root, f), encoding='utf-8'):
            m = re.search(r'public static final class (\w+)', line)
            if m:
                cur = m.group(1)
                continue
            m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and cur and cur != 'styleable':
                ids[(cur, m.group(1))] = int(m.group(2), 0)

defined = set()  # (type, resource name)
VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'plurals': 'plurals'}
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    base = d.split('-')[0]
    for f in sorted(os.listdir(path)):
        if base != 'values':
            defined.add((base, f.split('.')[0]))
        if not f.endswith('.xml'):
            continue
        text = open(os.path.join(path, f), encoding='utf-8').read()
        for name in re.findall(r'@\+id/([\w.]+)', text):
            defined.add(('id', name))
        if base == 'values':
            for el in ET.fromstring(text):
                name = el.get('name')
                if name is None:
                    continue
                t = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag, el.tag)
                if t == 'declare-styleable':
                    for a in el:
                        if a.tag == 'attr' and a.get('format'):
                            defined.add(('attr', a.get('name')))
                else:
                    defined.add((t, name))
for (t, n) in ids:
    if t == 'id':
        defined.add(('id', n))

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
lines += ['    <item type="id" name="%s"/>' % n for (t, n) in sorted(defined) if t == 'id']
for (t, n) in sorted(defined):
    key = (t, n.replace('.', '_'))
    if key in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[key]))
lines.append('</resources>')
open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
