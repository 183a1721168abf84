#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml), after copy-dependencies put the AARs in target/aars.
# Unpacks each AAR, puts its classes in target/classes (test-only AARs: target/test-extra), runs aapt
# for R.java (app + each AAR package with resources) and target/resources.ap_, and writes Robolectric's
# com/android/tools/test_config.properties. Usage: prepare-android.sh <app package>
set -euo pipefail
pkg=$1
cd "$(dirname "$0")"
base=$PWD t=$PWD/target
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$t/aar" "$t/classes" "$t/test-extra/com/android/tools" "$t/generated-sources/r"

res=() extra=()
[ -d src/main/res ] && res+=(-S src/main/res)
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir/.done"
  fi
  if [ -f "$t/aars/main/$name.aar" ]; then out=$t/classes; else out=$t/test-extra; fi
  if [ ! -f "$out/.aar/$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    mkdir -p "$out/.aar"; touch "$out/.aar/$name"
  fi
  if [ "$out" = "$t/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

args=(package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk
      "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_")
[ -d src/main/assets ] && args+=(-A src/main/assets)
[ ${#extra[@]} -gt 0 ] && args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)")
if ! aapt "${args[@]}" > "$t/aapt.log" 2>&1; then
  cat "$t/aapt.log" >&2; exit 1
fi

cat > "$t/test-extra/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
