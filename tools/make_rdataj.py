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
    # 1: monsters: 0 idle, 1 walk, 2 run, 3 hurt, 4 recover, 5 and 6 attacks, 7 and 9 a third
    # move; team 1 rests in 18, walks in 19, is hurt in 21 and summons in 22-25
    group({(0, 0): [0, 18], (3, 0): [1, 19], (6, 0): [2], (9, 0): [3, 21], (12, 0): [4],
           (15, 0): [5, 22, 23, 24, 25], (18, 0): [6], (21, 0): [7, 9]}),
]

# A monster's table: entries 0-6 (item, chance %) drop when the hero kills it, entries from 7
# on (item, weight) when a trap does.
NONE = (0, 0, 0)
TABLES = [
    [],  # 0: no drops
    [(59, 25, 0), (51, 30, 0), NONE, NONE, NONE, NONE, NONE, (59, 30, 0), (52, 30, 0)],
    [(59, 30, 0), (60, 10, 0), (52, 30, 0), NONE, NONE, NONE, NONE, (60, 40, 0), (53, 20, 0)],
]

# hero counters: 0 HP, 1 HP max, 2 damage, 4 cooldown, 7 energy, 8 energy max, 9 crit %,
# 14 held stone (1: none) or the middle set's weapon, 15 digging tool (88 shovel), 16 bonus key, 18-22 cycles and cooldowns
HERO = [100, 100, 40, 0, 0, 0, 0, 120, 120, 10, 0, 0, 0, 0, 1, 88, 1, 0, 0, 0, 0, 0, 0]

RECORDS = [
    # (id, kind, type, group, table, values)
    (1, 200, 1, 0, 0, HERO),
    (2, 200, 2, 0, 0, HERO),
    (3, 200, 3, 0, 0, HERO),
    # monsters: 0 attack power, 1 HP bar timer, 2 and 3 the status a stone gives
    (11, 1, 0, 1, 1, [6, 0, 0, 0]),
    (12, 2, 0, 1, 1, [8, 0, 0, 0]),
    (13, 3, 0, 1, 2, [10, 0, 0, 0]),
    (15, 5, 0, 1, 2, [16, 0, 0, 0]),
    # the village chief, an NPC of the opening scene
    (102, 102, 0, 1, 0, [0, 0, 0, 0]),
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
