#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AAR libraries that Maven copied to target/aar
# (their classes for javac and Robolectric, their resources for aapt), then lets aapt write R for
# the app and each library and pack the resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=()
packages="com.weltaria.common:com.weltaria.game"
for dir in main test; do
    into="$t/classes"
    [ "$dir" = test ] && into="$t/test-classes"
    for aar in "$t"/aar/"$dir"/*.aar; do
        [ -e "$aar" ] || continue
        x="$t/aar/$dir/$(basename "$aar" .aar)"
        rm -rf "$x" && mkdir -p "$x" && (cd "$x" && jar xf "../$(basename "$aar")")
        [ -f "$x/classes.jar" ] && (cd "$into" && jar xf "../../$x/classes.jar")
        if [ "$dir" = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            res_args+=(-S "$x/res")
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
