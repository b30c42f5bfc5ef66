#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpack the AARs that maven-dependency-plugin copied to
# target/aar, put their classes on the class path (target/classes), merge the manifests, run
# Debian's aapt for R.java and the resource apk, and tell Robolectric where they are.
# Called by exec-maven-plugin: build/android.sh <package> <manifest-merger class path>
set -euo pipefail
pkg=$1; merger_cp=$2
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools src/main/assets
res_dirs=(); packages=(); manifests=()
for aar in $t/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
    # Debian's aapt (v1) does not know aapt2's <id name="x"/>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  manifests+=("$d/AndroidManifest.xml")
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=(-S "$d/res"); packages+=("$p"); fi
done
java -cp "$merger_cp" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${manifests[*]}")" --property PACKAGE=$pkg --out $t/AndroidManifest.xml >$t/manifest-merger.log 2>&1 \
  || { cat $t/manifest-merger.log; exit 1; }
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M $t/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets -I $fw \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
PROPS
