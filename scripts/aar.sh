#!/usr/bin/env bash
# Build step (Maven's generate-sources): Maven puts no AAR on a class path, so each AAR that
# copy-dependencies left in target/aar is unpacked, its classes.jar unzipped into target/classes,
# and its res/ handed to Debian's aapt, which makes R (constant ids, for ButterKnife) and the
# resources apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=in.dormeno.app.thirdpay
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.apk"
