#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R with aapt.
# Usage: aar-res.sh BUILD_DIR   (run by Maven in generate-sources)
set -eu
bdir=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$bdir/classes" "$bdir/aar" "$bdir/generated-sources/r" "$bdir/generated-test-resources/com/android/tools"
res=(); pkgs=()
for aar in "$bdir"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$bdir/aar/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$bdir/classes" -x "META-INF/*" || [ $? -eq 11 ]
  fi
  [ -d "$out/res" ] && res+=(-S "$out/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}:cn.lanroren.control:cn.lanroren.ext")
aapt package -f -m --auto-add-overlay -J "$bdir/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$bdir/resources.ap_"
cat > "$bdir/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$bdir/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.lanroren.anyhealth
PROPS
