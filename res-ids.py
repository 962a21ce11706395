#!/usr/bin/env python3
"""Writes values/public.xml pinning every resource of src/main/res at the id that R.java gives it,
and values/ids.xml declaring each R.id, so that aapt's table matches the first commit's R.java.
Usage: res-ids.py PROJECT_DIR OUT_VALUES_DIR"""
import os, re, sys
from xml.etree import ElementTree

root, out = sys.argv[1], sys.argv[2]
rjava = open(os.path.join(root, "src/main/java/com/sysazo/ituji/R.java"), encoding="utf-8").read()
ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    if block.group(1) != "styleable":
        for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
            ids[(block.group(1), name)] = value

present = set()
res = os.path.join(root, "src/main/res")
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            present.add((kind, f.split(".")[0]))
            continue
        for item in ElementTree.parse(os.path.join(res, folder, f)).getroot():
            name = item.get("name")
            tag = item.get("type") if item.tag == "item" else item.tag
            tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(tag, tag)
            if tag and name:
                present.add((tag, name.replace(".", "_")))
            if item.tag == "declare-styleable":
                present.update(("attr", a.get("name")) for a in item if a.tag == "attr")
present.update(key for key in ids if key[0] == "id")

with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    f.writelines('  <item type="id" name="%s"/>\n' % name for kind, name in sorted(ids) if kind == "id")
    f.write("</resources>\n")
with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    f.writelines('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)])
                 for kind, name in sorted(present) if (kind, name) in ids)
    f.write("</resources>\n")
