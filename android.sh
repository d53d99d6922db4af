#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, makes R and the resource APK with Debian's aapt,
# and points Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aars/x && mkdir -p $T/aars/x $T/generated-sources/r $T/classes $T/test-classes/com/android/tools src/main/assets
res=() pkgs=() assets=()
for aar in $T/aars/main/*.aar; do
  d=$T/aars/x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  d=$T/aars/x/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$d"
  unzip -q -o "$d/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets "${assets[@]}" \
  -J $T/generated-sources/r -F $T/app.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android_resource_apk=$PWD/$T/app.apk" > $T/test-classes/com/android/tools/test_config.properties
