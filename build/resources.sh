#!/usr/bin/env bash
# Unzips each support-library AAR that Maven copied to target/aars: its classes go to
# target/classes, its res is linked with the app's own by Debian's aapt, which writes R and
# target/resources.ap_ (the resource APK that Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
mkdir -p target/classes target/generated-sources/r
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
    -J target/generated-sources/r -F target/resources.ap_
