#!/bin/bash
# Unzips the support-library AARs that Maven copied to $1/aar, puts their classes in $1/classes
# and runs Debian's aapt over the app's and every AAR's resources: R classes for the app and the
# AAR packages go to $1/generated-sources/r, the resource apk that Robolectric loads to $1/resources.apk.
set -e
target=$1 framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"; done
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
    --extra-packages "$extra"
