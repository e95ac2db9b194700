# Adds a navigation class to each R.java that aapt generated, naming the ids of the graphs that went
# in as xml resources (aapt 1 knows no navigation type); NavInflater reads either through getXml.
import pathlib, re, sys
graphs = sorted(p.stem for p in pathlib.Path(sys.argv[2]).glob('*.xml'))
for f in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = f.read_text()
    fields = []
    for g in graphs:
        m = re.search(r'public static (final )?int ' + g + r'\s*=\s*(0x[0-9a-f]+);', s.split('class xml {')[-1])
        if m:
            fields.append(f'        public static {m.group(1) or ""}int {g}={m.group(2)};')
    if fields and 'class navigation' not in s:
        i = s.rindex('}')
        f.write_text(s[:i] + '    public static final class navigation {\n' + '\n'.join(fields) + '\n    }\n' + s[i:])
