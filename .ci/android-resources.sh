#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and links the app's resources with
# Debian's aapt into R.java and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/classes/com/android/tools
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.quanolio.weicai
PROPS
