# Unpacks the AARs into the class path and runs aapt: R.java for the app and its AARs,
# and target/resources.ap_ (resources, manifest and assets) for Robolectric.
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r
RES="-S src/main/res"; PKGS=""
for a in target/aars/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done
rm -f target/classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets -I "$FW" \
  -J target/generated-sources/r -F target/resources.ap_
