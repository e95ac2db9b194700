#!/bin/bash
# Run by Maven at generate-sources (pom.xml, exec "prepare"), after the AARs are copied into
# target/aar-files; it unpacks each into target/aars. It puts the AAR classes on the class path, makes the resource table and every R class
# with Debian's aapt, and links the source files that build/sources.txt lists into target/build-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Library classes. Each AAR is unpacked once, into a folder of its own.
for a in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qq "$a" -d "$d"; }
done
#    Their classes: Maven puts no AAR on a class path, so their jars go into the output folder.
mkdir -p $T/classes
for d in $T/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d $T/classes
  done
done

# 2. Resources: aapt 1 reads the library resources once they are rewritten, then one call makes
#    target/resources.ap_ and the R classes of the app and of every library package.
python3 build/prep-aar-res.py $T/aars > /dev/null
res=(); pkgs=()
for d in $T/aars/*/; do
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
# The asl library module (its R package is com.dortevik.mobile.sip) shares the app resources.
pkgs+=(com.dortevik.mobile.sip)
# aapt 1 has no navigation type: the graphs in src/main/navigation go in as xml resources, and
# build/r-navigation-alias.py gives each R a navigation class that names the same ids.
rm -rf $T/nav-res && mkdir -p $T/nav-res/xml
[ -d src/main/navigation ] && cp src/main/navigation/*.xml $T/nav-res/xml/
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $T/nav-res \
  "${res[@]}" "${assets[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I $FRAMEWORK -F $T/resources.ap_
python3 build/r-lstar-alias.py $T/generated-sources/r
python3 build/r-navigation-alias.py $T/generated-sources/r $T/nav-res/xml

# 3. Sources: each line of build/sources.txt is a file or folder under src/main/java.
rm -rf $T/build-src && mkdir -p $T/build-src
# Classes of files no longer listed must not linger on the class path: the project's packages are
# compiled afresh each build.
rm -rf $T/classes/com/dortevik
grep -v '^\s*\(#\|$\)' build/sources.txt | while read -r p; do
  if [ -d "src/main/java/$p" ]; then
    (cd src/main/java && find "$p" -type f \( -name '*.kt' -o -name '*.java' \)) 
  else
    echo "$p"
  fi
done | while read -r f; do
  mkdir -p "$T/build-src/$(dirname "$f")"
  ln -sf "$PWD/src/main/java/$f" "$T/build-src/$f"
done

# 4. Native stand-ins: each stubs/native/<name>.c becomes target/native/lib<name>.so, the library
#    that System.loadLibrary("<name>") finds with -Djava.library.path=target/native (pom.xml). Debian's
#    libcrypto/libssl (libssl-dev, under /usr/lib/$(gcc -dumpmachine)) are linked in beside them.
#    gcc builds for the machine it runs on, Arm or x86.
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p $T/native
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  so=$T/native/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -Wall -Wextra -std=c11 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$so" "$c" -lpthread
done
for l in crypto ssl; do
  f=/usr/lib/$(gcc -dumpmachine)/lib$l.so
  [ -e "$f" ] && ln -sf "$f" $T/native/lib$l.so
done
echo "native stand-ins for $(gcc -dumpmachine): $(cd $T/native && ls *.so 2>/dev/null | tr '\n' ' ')"
