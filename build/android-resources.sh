#!/usr/bin/env bash
# Android side of the Maven build (runs in generate-sources, see pom.xml):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}-files,
#     and puts their classes.jar (and libs/*.jar) contents into target/classes / target/test-classes;
#  2. compiles the app's res/ together with every main AAR's res/ with Debian's aapt (v1):
#     R.java for the app package and for every AAR package, and the resources apk;
#  3. writes Robolectric's com/android/tools/test_config.properties.
# Usage: android-resources.sh <basedir> <build-dir> <app-package> [extra-package...]
set -euo pipefail
base=$1; build=$2; pkg=$3; shift 3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

# 1. AARs
unpack() {  # <scope> <classes-dir>
  local files=$build/aar/$1-files dir=$build/aar/$1
  rm -rf "$dir"; mkdir -p "$dir" "$2"
  [ -d "$files" ] || return 0
  for f in "$files"/*.aar; do
    [ -e "$f" ] || continue
    local d=$dir/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack main "$build/classes"
unpack test "$build/test-classes"
# Kotlin 1.7 cannot read the .kotlin_module files of libraries built by Kotlin >= 1.8/1.9
# (androidx.test:monitor 1.8.0): "InvalidProtocolBufferException: invalid tag (zero)". They only list
# top-level Kotlin functions for the compiler; the classes themselves stay.
rm -f "$build"/test-classes/META-INF/*.kotlin_module

# 2. aapt
manifest=$base/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
cfg=$build/generated-test-resources/robolectric/com/android/tools
rm -rf "$gen"; mkdir -p "$gen" "$cfg"

res_args=(-S "$base/src/main/res")        # first -S wins: app res overrides library res
extra=("$@")
for aar in "$build"/aar/main/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
done
extra_pkgs=$( ((${#extra[@]})) && printf '%s\n' "${extra[@]}" | sort -u | paste -sd: - || true)

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$gen" -F "$build/resources.ap_" \
  --custom-package "$pkg" ${extra_pkgs:+--extra-packages "$extra_pkgs"}

# 3. Robolectric (binary resources mode) finds the manifest and resources apk through this file
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$build/resources.ap_"
  echo "android_custom_package=$pkg"
} > "$cfg/test_config.properties"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $pkg${extra_pkgs:+:$extra_pkgs}"
