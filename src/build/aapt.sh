#!/bin/bash
# Unpack AARs, put their classes where javac/surefire see them, and compile app + library
# resources with Debian's aapt (v1) into R.java sources and a resource APK for Robolectric.
# Usage: aapt.sh <basedir> <build-dir>
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$OUT/generated-sources/r"

unzip_to() {  # unzip_to <archive> <dir> [pattern...]
  local a="$1" d="$2"; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$a" "$@" -d "$d"
  else (cd "$d" && jar xf "$a" "$@"); fi
}

# 1. explode each AAR (copied by maven-dependency-plugin, version stripped) into its own dir
for set in aar aar-test; do
  [ -d "$OUT/$set-files" ] || continue
  for f in "$OUT/$set-files"/*.aar; do
    d="$OUT/$set/$(basename "$f" .aar)"
    [ "$d" -nt "$f" ] && continue            # already unpacked
    rm -rf "$d"; unzip_to "$f" "$d"
  done
done
# 2. classes.jar (+ libs/*.jar) of main AARs -> target/classes; of test AARs -> target/aar-test-classes
for d in "$OUT"/aar/*; do
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$OUT/classes"; done
done
for d in "$OUT"/aar-test/*; do
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$OUT/aar-test-classes"; done
done
# 3. aapt
rm -rf "$GEN"; mkdir -p "$GEN"
S_ARGS=(); PKGS=()
# appcompat-v7 first: a library must take precedence over the libraries it depends on
for d in $(ls -d "$OUT"/aar/*.appcompat-v7) $(ls -d "$OUT"/aar/* | grep -v "\.appcompat-v7$"); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
A_ARGS=(); [ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")
CMD=(aapt package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${S_ARGS[@]}"
  "${A_ARGS[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  --extra-packages "$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd:)"
  -F "$OUT/app-res.apk")
echo "${CMD[@]}" > "$OUT/aapt-command.txt"
"${CMD[@]}"
