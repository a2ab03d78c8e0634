#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class paths (target/classes), compiles the app's and the libraries' resources in one aapt run into
# R and the resource APK that Robolectric loads, and builds the JNI library native-lib for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME_DIR=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native $T/classes/com/android/tools
res_args=() packages=()
for aar in $T/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (API 29) reads neither aapt2's <id name=.../> items nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -J $T/generated-sources/r \
  -F $T/resources.ap_ -A src/main/assets
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenlefen.training
PROPS
if [ -d src/main/cpp ]; then
  g++ -shared -fPIC -O2 -std=c++17 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    src/main/cpp/*.cpp -o $T/native/libnative-lib.so
fi
