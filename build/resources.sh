#!/usr/bin/env bash
# Android's build step, done by hand: Maven lists the AARs (target/aars-*.txt) but puts none of them
# on a class path. Their classes go to target/classes (test-only ones to target/test-classes), and
# Debian's aapt links the app's res with theirs into the apk that Robolectric loads, writing R for
# the library packages (the app's R and androidx.lifecycle.runtime's are committed).
set -euo pipefail
target=$1 apk=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
res=() packages=()

unpack() { # aar, classes dir; sets dir
    dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

while read -r aar || [ -n "$aar" ]; do
    unpack "$aar" "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids only as <item type="id">
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.lifecycle.runtime ]; then packages+=("$pkg"); fi
done < <(tr ':' '\n' < "$target/aars-main.txt")

grep -vxFf <(tr ':' '\n' < "$target/aars-main.txt") <(tr ':' '\n' < "$target/aars-all.txt") |
    while read -r aar; do unpack "$aar" "$target/test-classes"; done

rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    -J "$gen" --custom-package "${packages[0]}" --extra-packages "$extra" -F "$apk"
