#!/usr/bin/env python3
"""Moves the 'anim' resource type to type id 0x01 in an aapt-built resources.ap_.

R.java of the first commit numbers anims 0x7f01xxxx, but Debian's aapt always keeps type 0x01 for 'attr'
("First type is not attr!"). public.xml therefore pins anim at type 0x09 (attr stays empty at 0x01), and this
script swaps the two type ids afterwards: the type-name pool, the typeSpec/type chunks and every reference or
attribute value that points at either type, in resources.arsc and in the compiled XML files.
Usage: pin_anim_type.py resources.ap_
"""
import struct, sys, zipfile, shutil, os

PKG = 0x7f
A, B = 0x01, 0x09  # attr <-> anim


def swap_ref(data):
    if data >> 24 == PKG and (data >> 16) & 0xff in (A, B):
        t = B if (data >> 16) & 0xff == A else A
        return (data & 0xff00ffff) | (t << 16)
    return data


def patch_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32
    data_type = buf[off + 3]
    if data_type in (0x01, 0x02, 0x07, 0x08):  # reference, attribute, dynamic reference/attribute
        data, = struct.unpack_from('<I', buf, off + 4)
        struct.pack_into('<I', buf, off + 4, swap_ref(data))


def patch_pool_swap(buf, pool_off, i, j):
    # ResStringPool_header: chunk(type u16, headerSize u16, size u32), stringCount, styleCount, flags, stringsStart, stylesStart
    header_size, = struct.unpack_from('<H', buf, pool_off + 2)
    offsets = pool_off + header_size
    oi = struct.unpack_from('<I', buf, offsets + 4 * i)[0]
    oj = struct.unpack_from('<I', buf, offsets + 4 * j)[0]
    struct.pack_into('<I', buf, offsets + 4 * i, oj)
    struct.pack_into('<I', buf, offsets + 4 * j, oi)


def patch_arsc(buf):
    _, table_header, _ = struct.unpack_from('<HHI', buf, 0)
    pos = table_header
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:  # package
            pkg_id, = struct.unpack_from('<I', buf, pos + 8)
            if pkg_id == PKG:
                type_strings, = struct.unpack_from('<I', buf, pos + 8 + 4 + 256)
                patch_pool_swap(buf, pos + type_strings, A - 1, B - 1)
                sub = pos + hsize
                end = pos + csize
                while sub < end:
                    stype, shsize, ssize = struct.unpack_from('<HHI', buf, sub)
                    if stype in (0x0201, 0x0202):
                        tid = buf[sub + 8]
                        if tid in (A, B):
                            buf[sub + 8] = B if tid == A else A
                    if stype == 0x0201:
                        patch_type_chunk(buf, sub, shsize)
                    sub += ssize
        pos += csize


def patch_type_chunk(buf, off, hsize):
    entry_count, entries_start = struct.unpack_from('<II', buf, off + 12)
    flags = buf[off + 9]
    if flags & 0x01:  # sparse
        return
    for k in range(entry_count):
        eo, = struct.unpack_from('<I', buf, off + hsize + 4 * k)
        if eo == 0xffffffff:
            continue
        e = off + entries_start + eo
        esize, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # complex: parent, count, maps
            parent, count = struct.unpack_from('<II', buf, e + 8)
            struct.pack_into('<I', buf, e + 8, swap_ref(parent))
            m = e + esize
            for _ in range(count):
                name, = struct.unpack_from('<I', buf, m)
                struct.pack_into('<I', buf, m, swap_ref(name))
                patch_value(buf, m + 4)
                m += 12
        else:
            patch_value(buf, e + esize)


def patch_xml(buf):
    _, hsize, _ = struct.unpack_from('<HHI', buf, 0)
    pos = hsize
    while pos < len(buf):
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for p in range(pos + chsize, pos + csize, 4):
                struct.pack_into('<I', buf, p, swap_ref(struct.unpack_from('<I', buf, p)[0]))
        elif ctype == 0x0102:  # start element
            ext = pos + chsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for k in range(attr_count):
                patch_value(buf, ext + attr_start + k * attr_size + 12)
        pos += csize


def main(path):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                patch_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                patch_xml(data)
            zout.writestr(info, bytes(data))
    shutil.move(tmp, path)


if __name__ == '__main__':
    main(sys.argv[1])
