#!/bin/sh
# Run by Maven in target/aar, where the AARs were copied. Puts each AAR's classes on the class path
# (the test-only androidx.test monitor on the test side), makes R for the app and every AAR with
# Debian's aapt, and points Robolectric at the manifest and resource package.
set -e
pkgs=; res=; mkdir -p ../classes ../test-classes/com/android/tools ../generated-sources/r
for a in *.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=../classes; case $a in monitor-*) out=../test-classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
top=$(cd ../.. && pwd)
aapt package -f -m --auto-add-overlay -J ../generated-sources/r -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -F ../resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ps.intro.fasteriptv\n' \
  "$top/src/main/AndroidManifest.xml" "$top/target/resources.ap_" > ../test-classes/com/android/tools/test_config.properties
