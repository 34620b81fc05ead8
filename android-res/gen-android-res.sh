#!/usr/bin/env bash
# Links the AARs' resources with Debian's aapt (apt-get install aapt) and writes, for Robolectric:
#   $OUT/java/**/R.java                                   (app package + every AAR package, via --extra-packages)
#   $OUT/resources/com/android/tools/test_config.properties (android_resource_apk, android_merged_manifest, ...)
#   $OUT/res.ap_                                           (the linked resource table)
# Usage: gen-android-res.sh <android-deps/target/aar-res> <AndroidManifest.xml> <app res dir or -> <framework jar/apk> <out dir> [<assets dir>]
# The app's own R (ae.aldelor) is not written: R.java in src/main/java keeps its ids (res/values/public.xml pins them).
# framework: the android-all-14 jar (org.robolectric:android-all:14-robolectric-10818077) works as is;
#   /usr/share/android-framework-res/framework-res.apk (API 29) works only if android:lStar is dropped (done below);
#   the android-all-15 jar does NOT work (this aapt cannot read its resources.arsc: basic attrs "not found").
set -euo pipefail
AARRES=$1; MANIFEST=$2; APPRES=$3; FRAMEWORK=$4; OUT=$5; ASSETS=${6:-}
rm -rf "$OUT"; mkdir -p "$OUT/java" "$OUT/resources/com/android/tools" "$OUT/libres"
cp -r "$AARRES"/. "$OUT/libres/"
# old aapt knows <item type="id" name="x"/>, not the <id name="x"/> shorthand used by savedstate, lifecycle, activity
grep -rlE '<id name=' "$OUT/libres" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
if [[ "$FRAMEWORK" == *framework-res.apk ]]; then
  # API 29 framework has no android:lStar (API 31), used by androidx.core's ColorStateListItem styleable
  grep -rl 'android:lStar' "$OUT/libres" | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
fi
S=(); PK=(); A=()
[[ -n "$ASSETS" && -d "$ASSETS" ]] && A=(-A "$ASSETS")
[[ "$APPRES" != "-" ]] && S+=(-S "$APPRES")
for d in "$OUT"/libres/*/; do
  [[ -d "$d/res" && -n "$(ls -A "$d/res")" ]] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [[ -n "$p" ]] && PK+=("$p")
done
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${S[@]}" -I "$FRAMEWORK" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${PK[*]}")" -J "$OUT/java" -F "$OUT/res.ap_"
rm -f "$OUT/java/$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2 | tr . /)/R.java"
APPPKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$OUT/resources/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(readlink -f "$MANIFEST")
android_resource_apk=$(readlink -f "$OUT/res.ap_")
android_custom_package=$APPPKG
P
echo "gen-android-res: $(find "$OUT/java" -name R.java | wc -l) R.java files, $(stat -c %s "$OUT/res.ap_") bytes of res.ap_"
