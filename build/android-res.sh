#!/bin/bash
# Called by exec-maven-plugin in generate-sources: args BASEDIR TARGET FRAMEWORK_APK
set -euo pipefail
BASE=$1; T=$2; FW=$3
AAR=$T/aar; GEN=$T/generated-sources/r; CLS=$T/classes
ASSETS=$T/android/assets; OUT=$T/android
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$CLS" "$ASSETS" "$T/generated-test-resources/android/com/android/tools"
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
res_main=(); res_support=(); pkgs=()
# unpack every AAR copied by maven-dependency-plugin:copy-dependencies (an AAR is a zip)
rm -rf "$AAR"
while IFS= read -r f; do
  d="$AAR/${f#$T/aar-files/}"; d="${d%.aar}"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
done < <(find "$T/aar-files" -name '*.aar' | sort)
# every unpacked AAR directory = directory holding an AndroidManifest.xml
while IFS= read -r d; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    case "$d" in */com/android/support/*|*/android/arch/*) res_support+=("$d/res");; *) res_main+=("$d/res");; esac
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  # library classes onto the compile/test class path (target/classes)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLS" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
done < <(find "$AAR" -name AndroidManifest.xml -printf '%h\n' | sort)
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
# merge all res/ into one directory (app first = wins), then one aapt run
MERGED=$OUT/merged-res
java "$BASE/build/ResMerge.java" "$MERGED" "$BASE/src/main/res" "$BASE/stubs/res" "${res_main[@]}" "${res_support[@]}"
pkgs+=(com.gigamole.navigationtabstrip com.roughike.bottombar)   # the stand-ins in stubs/java
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" -I "$FW" \
  -S "$MERGED" \
  -A "$ASSETS" -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
