#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), after the AARs are copied to target/aar-files:
# unpacks them, compiles res/ with Debian's aapt against its framework-res.apk, writes the R
# classes the libraries read, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
G=$T/generated-sources/aapt
rm -rf $T/aar $G
mkdir -p $T/aar $T/classes $G $T/test-classes/com/android/tools
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d $T/aar/$n
  # The libraries' classes go on the compile and test class path.
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
done
# aapt v1 rejects three aapt2 forms found in the AARs' res.
find $T/aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
S=""
for r in $T/aar/*/res; do S="$S -S $r"; done
aapt package -f -m --auto-add-overlay --custom-package aapt.r -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  -J $G -F $T/resources.ap_
# One full R in aapt.r; each library's own R extends its nested classes.
R=$G/aapt/r/R.java
sed -i 's/public static final class/public static class/' $R
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' $R)
for m in $T/aar/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  d=$G/${pkg//.//}
  [ -z "$pkg" ] || [ -f $d/R.java ] && continue
  mkdir -p $d
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends aapt.r.R.$t {}"; done
    echo "}"
  } > $d/R.java
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
