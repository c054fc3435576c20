#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for.
#   android-prep.sh classes   <aar dir> <out dir>         unpack each AAR's classes.jar (and libs/*.jar)
#   android-prep.sh resources <app dir> <build dir>       unpack AAR resources, run aapt (R.java, resources.ap_)
#   android-prep.sh sources   <repo dir> <build dir>      link every source file not on left-out.txt into the build
set -euo pipefail

need() { command -v "$1" >/dev/null || { echo "android-prep.sh: $1 is missing (apt-get install -y aapt unzip)" >&2; exit 1; }; }
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

case "$1" in
classes)
  need unzip
  aars=$2; out=$3
  mkdir -p "$out"
  shopt -s nullglob
  for aar in "$aars"/*.aar; do
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar 'libs/*.jar' -d "$tmp" || [ $? -eq 11 ]
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
    done
    rm -rf "$tmp"
  done
  chmod -R u+rwX,go+rX "$out"
  # flexible-adapter 5.1.0 is served as Java 21 class files of Java 7 code: mark them as Java 17 ones
  # so that javac 17 and the test JVM read them.
  python3 - "$out" <<'PY'
import pathlib, sys
for f in pathlib.Path(sys.argv[1]).rglob('*.class'):
    b = bytearray(f.read_bytes())
    if b[:4] == b'\xca\xfe\xba\xbe' and int.from_bytes(b[6:8], 'big') > 61:
        b[6:8] = (61).to_bytes(2, 'big'); f.write_bytes(b)
PY
  ;;
resources)
  need aapt; need unzip
  [ -f "$FRAMEWORK" ] || { echo "android-prep.sh: $FRAMEWORK is missing (apt-get install -y android-framework-res)" >&2; exit 1; }
  app=$2; build=$3
  aars=$build/aar/main; res=$build/aar-res
  rm -rf "$res"; mkdir -p "$res" "$build/generated-sources/r"
  args=(); pkgs=()
  shopt -s nullglob
  for aar in $(ls "$aars"/*.aar | sort); do
    name=$(basename "$aar" .aar); dir=$res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" AndroidManifest.xml R.txt 'res/*' 'assets/*' -d "$dir" || [ $? -eq 11 ]
    chmod -R u+rwX,go+rX "$dir"
    if [ -d "$dir/res" ]; then
      for f in "$dir"/res/values*/*.xml; do
        sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$f"
      done
      args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  [ -d "$app/src/main/assets" ] && args=(-A "$app/src/main/assets" "${args[@]}")
  extra=$(printf '%s\n' "${pkgs[@]}" app.resources | sort -u | paste -sd: -)
  cmd=(aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" -I "$FRAMEWORK"
       -S "$app/src/main/res" "${args[@]}" --extra-packages "$extra"
       -J "$build/generated-sources/r" -F "$build/resources.ap_")
  echo "${cmd[*]}" > "$build/aapt-command.txt"
  "${cmd[@]}"
  ;;
sources)
  repo=$2; build=$3
  out=$build/included-sources
  # Classes of an earlier build would stand in for files that are now left out.
  rm -rf "$out" "$build/classes"; mkdir -p "$out"
  list=$(mktemp)
  sed -E 's/[[:space:]]+#.*$//; /^[[:space:]]*$/d' "$repo/left-out.txt" | sort -u > "$list"
  (cd "$repo/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./|src/main/java/|' | sort) \
    | comm -23 - "$list" | while read -r f; do
      mkdir -p "$out/$(dirname "${f#src/main/java/}")"
      ln -s "$repo/$f" "$out/${f#src/main/java/}"
    done
  rm -f "$list"
  echo "android-prep.sh: $(find "$out" -type l | wc -l) source files in the build"
  ;;
*) echo "usage: android-prep.sh classes|resources|sources ..." >&2; exit 2 ;;
esac
