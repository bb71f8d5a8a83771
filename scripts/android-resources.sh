#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and links the app's
# and the libraries' resources with Debian's aapt: R classes and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt/ids/values" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  case "$aar" in
    */aars/test/*) [ -f "$T/aars/main/$name.aar" ] && continue; out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  dir=$T/aar/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# aapt v1 wants every @id/x defined before it is used.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u \
    | sed -E 's#(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$T/aapt/ids/values/ids.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -S "$T/aapt/ids" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -m -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=in.melroro.codexerp2
PROPS
