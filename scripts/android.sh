#!/usr/bin/env bash
# Build step (run by Maven at generate-resources): unpacks the .aar dependencies' classes and
# packages the manifest and resources with aapt for Robolectric; makes the server stand-in's TLS key.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
unpack() { # aar dir -> classes dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    w="$T/aar/x/$(basename "$aar" .aar)"
    rm -rf "$w" && mkdir -p "$w"
    (cd "$w" && jar xf "$OLDPWD/$aar")
    for j in "$w"/classes.jar "$w"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
  done
  rm -rf "$2/META-INF"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I "$FRAMEWORK_RES" -F "$T/app.ap_"
mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$PWD/$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
# the server stand-in's TLS key, which the tests also trust: a self-signed certificate for the SDK's hosts
[ -e "$T/stub-tls.p12" ] || keytool -genkeypair -keystore "$T/stub-tls.p12" -storetype PKCS12 -storepass stubtls \
  -alias sdk -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.sdkgate.example \
  -ext SAN=dns:api.sdkgate.example,dns:test.api.sdkgate.example
