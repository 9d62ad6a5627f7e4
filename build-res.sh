#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar, puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources: R.java, the resource APK
# (target/resources.ap_) and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(-S src/main/res); PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$aar")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aar/$(basename "$d")/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    # aapt (v1) knows <item type="id" name=".."/> but not the newer <id name=".."/>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${S[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralrelor.browser
P
