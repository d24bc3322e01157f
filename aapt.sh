#!/bin/sh
# Run by Maven in target/aar: puts the AARs' classes on the class path (androidx.test's monitor on
# the test side), makes and compiles R with Debian's aapt and points Robolectric at the resources.
set -e
pkgs=; res=; mkdir -p ../classes ../test-classes/com/android/tools ../r
for a in *.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=../classes; case $a in monitor-*) out=../test-classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
top=$(cd ../.. && pwd)
aapt package -f -m --auto-add-overlay -J ../r -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -F ../resources.ap_
javac -d ../classes $(find ../r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ps.intro.fasteriptv\n' \
  "$top/src/main/AndroidManifest.xml" "$top/target/resources.ap_" > ../test-classes/com/android/tools/test_config.properties
