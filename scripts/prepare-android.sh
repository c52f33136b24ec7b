#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied into target/aars on the class paths, links the app's and the
# AARs' resources with aapt into target/resources.ap_ and the R classes, and tells Robolectric
# where the manifest and the resources are (com/android/tools/test_config.properties).
set -euo pipefail
framework=$1
target=$PWD/target

# unpack AAR_FOLDER CLASSES_FOLDER [SKIP_FOLDER]: unzips each AAR and its jars into the classes folder
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        if [ -n "${3:-}" ] && [ -e "$3/$name.aar" ]; then continue; fi
        dir=$target/aars/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes" "$target/aars/main"

res=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    dir=$target/aars/unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
