#!/usr/bin/env bash
# Run by `mvn generate-sources` (after copy-dependencies fills target/aar); run it again by hand
# (bash build/aapt.sh) after a change under src/main/res. It unpacks every AAR to target/aar/<name>/
# and its classes into target/classes, makes R.java for the app and every AAR package in
# target/generated-sources/r plus target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$PWD; T=$B/target; pkgs=(); res=()
[ -d src/main/res ] && res+=(-S src/main/res)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ "${d##*/}" = androidx.core.core-1.0.0 ] && rm -rf "$d/res"   # clashes with support-compat's attrs
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(grep -om1 '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.almetec.kdxpefb\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
