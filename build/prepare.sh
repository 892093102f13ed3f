#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, puts their classes on the
# class path (target/classes, or target/test-classes for test-only ones), makes R with aapt from
# src/main/res and the libraries' res, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
x=$target/aar-x
rm -rf "$x" "$target/generated-sources/r"
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resargs=()
packages=()
for aar in "$target"/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$x/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$target/aars/$name.aar" ]; then
        classes=$target/classes
        if [ -d "$dir/res" ]; then
            resargs+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    else
        classes=$target/test-classes
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resargs[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# aapt writes a Manifest class from the manifest's <permission>; src/main holds that class already.
rm -f "$target/generated-sources/r/pl/norvevia/next/mservice/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.norvevia.next.mservice
PROPS
