#!/usr/bin/env bash
# Android part of the Maven build: unpacks the support library AARs onto the class paths, makes R
# and the linked resources with Debian's aapt, tells Robolectric where they are, and makes the
# backend stand-in's TLS key store.
set -euo pipefail
target="$1"
storepass="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, class output
    local name dir
    name="$(basename "$1" .aar)"
    dir="$target/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
}

res_args=()
packages=""
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    packages="$packages:$pkg"
done
for aar in "$target"/aars/test/*.aar; do
    unpack "$aar" "$target/test-aar-classes"
done

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "com.valnorex.framework$packages" \
    -I "$framework" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mivaza.yurbovpn
EOF

if [ ! -f "$target/backend.p12" ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=127.0.0.1 -ext san=ip:127.0.0.1,dns:localhost \
        -storetype PKCS12 -keystore "$target/backend.p12" \
        -storepass "$storepass" -keypass "$storepass" >/dev/null 2>&1
fi
