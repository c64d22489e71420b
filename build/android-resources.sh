#!/usr/bin/env bash
# Unpacks the AAR libraries, runs Debian's aapt over the app's and the libraries' resources, and writes
# R classes and Robolectric's test_config.properties. Called by the pom (generate-sources); $1 = framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/r-txt" "$T/test-classes/com/android/tools"
resdirs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    # forms Debian's aapt v1 refuses in some libraries
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=("[^"]*")/>#<item type="id" name=\1/>#g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes"
    done
  fi
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$1" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --output-text-symbols "$T/r-txt"
# each library package gets an R with just its own symbols, the ids taken from the app's R.txt
for d in "$T"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = com.selravex.lms ] && continue
  out=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" 'FNR==NR { k=$2" "$3; $1=$2=$3=""; v[k]=substr($0,4); next }
    ($2" "$3) in v { t[$2]=t[$2] sprintf("    public static %s %s = %s;\n", $1, $3, v[$2" "$3]) }
    END { print "package " pkg ";\npublic final class R {"; for (k in t) printf "  public static final class %s {\n%s  }\n", k, t[k]; print "}" }' \
    "$T/r-txt/R.txt" "$d/R.txt" > "$out"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selravex.lms\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
