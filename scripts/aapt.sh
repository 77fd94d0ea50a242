#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, runs aapt to make
# R for the app and its AARs plus the resources APK, and writes Robolectric's test config.
set -euo pipefail
base=$1
target=$base/target
res=()
packages=mn.grapecity.mmcomponent.mm_component

# unpack DIR CLASSES: each AAR in DIR has its classes.jar extracted into CLASSES and its res collected.
unpack() {
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    out=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$out" && mkdir -p "$out" "$2"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2"
    if [ -d "$out/res" ]; then
      # aapt v1 rejects the short form <id name="x"/>.
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
      res+=(-S "$out/res")
    fi
    if [ -s "$out/R.txt" ]; then
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=mn.grapecity.mostmoney
END
