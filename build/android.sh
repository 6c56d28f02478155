#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that Maven copied into target/aar (classes into
# target/classes, test AARs into target/test-classes), then has Debian's aapt build R and the
# resource package (a debug build) from src/main/res and each AAR's res/, and writes Robolectric's
# test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res_args=() packages=(co.kr.velvetix.photoviewer)
unpack() { # aar, class output folder, whether its res/ goes to aapt
  local name; name=$(basename "$1" .aar); local dir=$T/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  [ "$3" = res ] || return 0
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/classes res; done
for aar in $T/aar-test/*.aar; do [ -f "$aar" ] && [ ! -f "$T/aar/$(basename "$aar")" ] && unpack "$aar" $T/test-classes no; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" --debug-mode \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.calvidor.littlehome
PROPS
