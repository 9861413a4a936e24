#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the class paths, makes one
# resource table and R.java per library package with Debian's aapt, points Robolectric at it, and
# makes the TLS keys of the backend stand-in (stubs/backend).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r && mkdir -p $t/aar-res $t/generated-sources/r $t/classes $t/test-classes
unpack() { # unpack <aar> <classes dir>
  local x; x=$(mktemp -d)
  unzip -qo "$1" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$2"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  echo "$x"
}
pkgs=() res=()
for a in $t/aar/main/*.aar; do
  x=$(unpack "$a" $t/classes)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    d=$t/aar-res/$(basename "$a" .aar); cp -r "$x/res" "$d"; res+=(-S "$d")
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
  rm -rf "$x"
done
for a in $t/aar/test/*.aar; do rm -rf "$(unpack "$a" $t/test-classes)"; done
# Debian's aapt (Android 10) reads neither <id name=…/> nor android:lStar.
find $t/aar-res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
if [ ! -f $t/tls/truststore.p12 ]; then
  mkdir -p $t/tls
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -keystore $t/tls/backend.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias backend -keystore $t/tls/backend.p12 -storepass changeit -file $t/tls/backend.crt
  keytool -importcert -noprompt -alias backend -file $t/tls/backend.crt -keystore $t/tls/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
