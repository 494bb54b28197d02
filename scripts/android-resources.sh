#!/usr/bin/env bash
# Makes what Maven can't: aapt's R classes from src/main/res and the AARs' res, the AARs' classes on the
# class path, and the TLS key store of the delivery API stand-in (stubs/server). Run by Maven in generate-sources.
set -euo pipefail
tls="$1"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get install -y aapt android-framework-res || { apt-get update && apt-get install -y aapt android-framework-res; }
fi
mkdir -p target/classes target/gen target/aar-res
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "target/aar-res/$name" 2>/dev/null &&
        unzip -qo "target/aar-res/$name/classes.jar" -d target/classes
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "target/aar-res/$name" 2>/dev/null || true
    if [ -n "$(ls -A "target/aar-res/$name/res" 2>/dev/null)" ]; then
        res+=(-S "target/aar-res/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar-res/$name/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J target/gen -F target/resources.ap_ --extra-packages "$extra"
if [ ! -f "$tls" ]; then
    keytool -genkeypair -alias entregas -keyalg RSA -keysize 2048 -storetype PKCS12 -validity 3650 \
        -keystore "$tls" -storepass entregas -dname CN=delivery.example \
        -ext SAN=dns:delivery.example,dns:deliveries.example,dns:entregas.example
fi
