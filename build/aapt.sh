#!/bin/bash
# Unpacks the AARs that Maven resolved (target/aars.txt): their classes into target/aar-classes, for the
# compilers and the tests. Then makes com.lorsaza.gphone.aprofile.R and the libraries' R classes with
# Debian's aapt, and the binary resources (resources.ap_) that Robolectric reads through
# com/android/tools/test_config.properties.
# Args: <project dir> <target dir>
set -e
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r; aar=$target/aar; classes=$target/aar-classes; cfg=$target/test-config/com/android/tools
rm -rf "$gen.new" "$aar"; mkdir -p "$gen.new" "$aar" "$classes" "$cfg"
resdirs=(-S "$base/src/main/res"); pkgs=()
for f in $(tr ':' '\n' < "$target/aars.txt"); do
  d=$aar/$(basename "$f" .aar)
  mkdir -p "$d"; unzip -qo "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$classes" || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 links against API 29: drop what needs a newer framework (API 31+ resources, android:lStar below).
    rm -rf "$d/res"/*-v3[1-9]*
    # Nor does it know <id> and <macro> (expanded in place) or a format on a framework attribute.
    python3 - "$d/res" <<'PY'
import os, re, sys
files = [os.path.join(r, f) for r, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
text = {f: open(f, encoding='utf-8').read() for f in files}
macros = dict(m for t in text.values() for m in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
for f, t in text.items():
    n = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
    n = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', n)
    n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
    n = re.sub(r'\s*<(attr|item) name="android:lStar"\s*(/>|>[^<]*</item>)|\s+android:lStar="[^"]*"', '', n)
    n = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], n)
    if os.sep + 'layout' in f:  # aapt v1 wants an id declared before a layout names it
        n = n.replace('"@id/', '"@+id/')
    if n != t:
        open(f, 'w', encoding='utf-8').write(n)
PY
    resdirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.lorsaza.gphone.aprofile$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen.new" --extra-packages "$extra" -F "$target/resources.ap_"
# androidx.core reads android:lStar from colour state lists: its index points at the app's lStar instead.
grep -rl 'ColorStateListItem_lStar' "$gen.new" | xargs -r sed -i -E 's/(public static final int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/'
rm -rf "$gen"; mv "$gen.new" "$gen"
cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.lorsaza.gphone.aprofile
CFG
