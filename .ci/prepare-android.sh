#!/usr/bin/env bash
# Unpacks the support AARs into the build and makes R.java and the resource package with aapt.
# Usage: prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aars/main/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar"); fi
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar" )
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aars/test/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar"); fi
  [ -f "$dir/classes.jar" ] && (cd "$target/test-classes" && unzip -qo "$dir/classes.jar" )
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.ralnevan.app
PROPS
