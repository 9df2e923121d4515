#!/usr/bin/env bash
# What Android's build would do, run by Maven in generate-sources: the AARs' classes into target/classes,
# R and the resource package from the app's and the AARs' res with Debian's aapt2, Robolectric's
# test_config.properties, and for the backend stand-in a hosts file and a TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/res-flat $T/classes $T/test-aar-classes/com/android/tools
rm -rf $T/generated-sources/r
res=() extra=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar) d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && aapt2 compile --dir "$d/res" -o $T/res-flat/$n.zip
  fi
  [ -f $T/res-flat/$n.zip ] && res+=(-R $T/res-flat/$n.zip)
  [ -s "$d/R.txt" ] && extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in $T/test-aar/*.aar; do
  [ -e "$aar" ] && unzip -q -o "$aar" classes.jar -d $T/aar-x/test && unzip -q -o $T/aar-x/test/classes.jar -d $T/test-aar-classes
done
rm -f $T/res-flat/app.zip
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I $FW "${res[@]}" -R $T/res-flat/app.zip \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${extra[*]}")" "${assets[@]}" -o $T/app.ap_
cat > $T/test-aar-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=app.melsavik.com.zaik_ar
PROPS
# every host the app names resolves to this machine (the JVM reads it through -Djdk.net.hosts.file)
hosts=$(grep -rhoE 'https?://[a-z0-9.-]+\.example' src/main/java | sed -E 's|https?://||' | sort -u || true)
a=${STUB_ADDRESS:-127.0.0.1}
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$a $h"; done; } > $T/hosts
if [ ! -f $T/stub-tls.jks ]; then
  keytool -genkeypair -keystore $T/stub-tls.jks -storepass changeit -keypass changeit -alias stub -keyalg RSA \
    -validity 3650 -dname CN=stub -ext "SAN=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost" >/dev/null 2>&1
fi
