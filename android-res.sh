#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs copied to target/aars, putting their classes in
# target/classes, and makes with Debian's aapt their R classes (target/generated-sources/r) and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes 2>/dev/null
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # This aapt predates <id name=".."/> and android:lStar.
    [ -f "$d/res/values/values.xml" ] && sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' "$d/res/values/values.xml"
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
