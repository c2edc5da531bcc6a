#!/usr/bin/env bash
# Android part of the build: puts the classes of each AAR where the class paths see them,
# links the app's res/ with the libraries' res/ by aapt into R classes and a resource APK
# (read by Robolectric through test_config.properties), and compiles the R classes.
set -euo pipefail
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x; RES=$T/aar-res; GEN=$T/generated-sources/r
stamp=$T/aar.stamp
if [ ! -f "$stamp" ]; then
  rm -rf "$X" "$RES" "$T/aar-packages.txt"; mkdir -p "$X" "$RES" "$T/classes"
  n=0
  for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar); d=$X/$name; n=$((n+1))
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      rm -rf "$d/c"; unzip -qo "$jar" -d "$d/c"
      # keep each library's kotlin_module under a unique name
      for m in "$d"/c/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "${m%.kotlin_module}-$n-$(basename "$jar" .jar).kotlin_module"; done
      cp -r "$d"/c/. "$T/classes/"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      r=$RES/$name; mkdir -p "$r"
      for dir in "$d"/res/*; do
        q=$(basename "$dir")
        # 1. drop resource folders qualified -v30 and higher
        if [[ $q =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
        cp -r "$dir" "$r/"
      done
      python3 "$B/build/filter_res.py" "$r"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-packages.txt"
    fi
  done
  touch "$stamp"
fi
# 5. the local attr that stands for android:lStar
mkdir -p "$T/extra-res/values"
echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$T/extra-res/values/attrs.xml"
rm -rf "$GEN"; mkdir -p "$GEN"
pkgs=$(sort -u "$T/aar-packages.txt" | grep -v '^com.fenmetix.client$' | tr '\n' ':')com.fenmetix.core.sdk:com.fenmetix.app_sdk_android_lib
args=()
for r in "$RES"/*; do args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/resources.ap_" \
  -S "$B/src/main/res" "${args[@]}" -S "$T/extra-res" $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") --extra-packages "$pkgs"
# R classes before Kotlin, so that it reads them as classes
find "$GEN" -name R.java > "$T/r-files.txt"
javac -nowarn -d "$T/classes" @"$T/r-files.txt"
