#!/bin/bash
# Run by Maven at generate-sources, after copy-dependencies put the AARs in target/aars.
# Puts each AAR's classes into target/classes, links the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_, writes the libraries' R classes and tells Robolectric
# where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

packages=()
resources=()
for archive in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$archive" .aar)
  unzip -qo "$archive" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # Debian's aapt and framework are older than these libraries: drop what they cannot read.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -exec perl -0pi -e '
      s#<attr name="android:lStar"\s*/>##g;
      s#<id name=#<item type="id" name=#g;
      s#"\@id/#"\@+id/#g;
      s#(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g;
      s#<attr\b([^>]*?)\s+format="[^"]*"([^>]*?name="android:)#<attr$1$2#g;' {} +
    resources+=(-S "$dir/res")
  fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# The app's own R.java is kept in src/main/java with its ids pinned by res/values/public.xml.
rm -rf "$target/generated-sources/r/com/zalroria"
# androidx.core reads an lStar attribute that the old framework lacks.
find "$target/generated-sources/r" -name R.java -exec perl -pi -e \
  's/^(\s*public static int ColorStateListItem)_lStar(\s*=[^;]+;)/$&\n$1_android_lStar$2/' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalroria.filesync
EOF
