#!/usr/bin/env python3
"""Writes src/main/resources/rdataj.bin, the record tables MapLoader reads, from the tables below.

Format (big-endian): "SEROLE\\n"; u8 record count, each record s32 id, s16 kind code, u8 type
code, u8 group, u8 table, u8 value count, values as s8; u8 table count, each table u8 entry
count and three s16 a entry; u8 group width, u8 group count, each group width pairs of u8
(base action, mirroring rule) indexed by the actor's mode.
Run from the project root: python3 tools/make_rdataj.py
"""
import struct

WIDTH = 49  # modes 0..48

def group(spans):
    """spans: {(base action, rule): [modes]}; modes not listed play action 0."""
    g = [(0, 0)] * WIDTH
    for (base, rule), modes in spans.items():
        for m in modes:
            g[m] = (base, rule)
    return g

GROUPS = [
    # 0: the hero. Rule 0: facing up plays base, down base+1, right base+2, left base+2 mirrored.
    group({(0, 0): [0, 18, 32], (3, 0): [1, 19, 33], (6, 0): [2, 20, 34],
           (9, 0): [5, 6, 7, 8, 22, 36, 37, 38, 39], (12, 0): [9, 10, 11, 23, 24, 25, 40, 41, 42],
           (15, 0): [13, 14, 17, 27, 28, 31, 44, 45, 48], (18, 0): [12, 26, 43],
           (21, 0): [3, 4, 21, 35, 15, 16, 29, 30, 46, 47]}),
]

TABLES = [
    [],  # 0: no drops
]

# hero counters: 0 HP, 1 HP max, 2 damage, 4 cooldown, 7 energy, 8 energy max, 9 crit %,
# 14 held stone (1: none) or the middle set's weapon, 15 digging tool (88 shovel), 16 bonus key, 18-22 cycles and cooldowns
HERO = [100, 100, 40, 0, 0, 0, 0, 120, 120, 10, 0, 0, 0, 0, 1, 88, 1, 0, 0, 0, 0, 0, 0]

RECORDS = [
    # (id, kind, type, group, table, values)
    (1, 200, 1, 0, 0, HERO),
    (2, 200, 2, 0, 0, HERO),
    (3, 200, 3, 0, 0, HERO),
]

def main():
    out = bytearray(b"SEROLE\n")
    out += struct.pack(">B", len(RECORDS))
    for rid, kind, typ, grp, table, values in RECORDS:
        out += struct.pack(">ihBBBB", rid, kind, typ, grp, table, len(values))
        out += struct.pack(">%db" % len(values), *values)
    out += struct.pack(">B", len(TABLES))
    for entries in TABLES:
        out += struct.pack(">B", len(entries))
        for e in entries:
            out += struct.pack(">hhh", *e)
    out += struct.pack(">BB", WIDTH, len(GROUPS))
    for g in GROUPS:
        for base, rule in g:
            out += struct.pack(">BB", base, rule)
    open("src/main/resources/rdataj.bin", "wb").write(out)

main()
