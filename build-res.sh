#!/bin/bash
# Unpacks the AARs' classes into target/classes (test-only AARs into target/test-classes) and links all
# resources with aapt into R.java and a resource apk.
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES="-S src/main/res"; PKGS=":com.galleno.imagechooser"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES="$RES -S $d/res"
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
for a in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] && continue
  unzip -p "$a" classes.jar > $T/tmp-classes.jar && unzip -qo $T/tmp-classes.jar -d $T/test-classes -x 'META-INF/*' || [ $? = 11 ]
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r ${PKGS:+--extra-packages ${PKGS#:}} -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.teldefen\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
