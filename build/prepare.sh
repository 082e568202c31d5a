#!/usr/bin/env bash
# Unpacks the classes of the AAR dependencies onto the class paths and runs aapt, which makes R.java
# and the binary resource package (target/resources.ap_) that Robolectric reads in the tests.
# Arguments: the Maven target folder, Debian's framework-res.apk.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
tmp="$target/aars/tmp"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"

unpack() { # aar, destination of its classes
  rm -rf "$tmp" && mkdir -p "$tmp"
  unzip -q -o "$1" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  name=$(basename "$aar" .aar)
  if [ -d "$tmp/res" ] && [ ! -d "$target/aar-res/$name" ]; then cp -r "$tmp/res" "$target/aar-res/$name"; fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
rm -rf "$target/apklib" && mkdir -p "$target/apklib"
unzip -q -o "$target"/aars/main/com.viewpagerindicator.library-*.apklib -d "$target/apklib"
# the app uses only the circle indicator; the other indicators don't compile against SDK 35
find "$target/apklib/src" -name '*.java' ! -name CirclePageIndicator.java ! -name PageIndicator.java -delete

aapt package -f --auto-add-overlay -m \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" \
  -S "$target/aar-res/com.github.yukuku.ambilwarna-2.0.1" \
  -S "$target/apklib/res" \
  --extra-packages yuku.ambilwarna:com.viewpagerindicator \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velbelor.musicplayerremix
PROPS
