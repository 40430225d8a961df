#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, makes R with
# Debian's aapt from the app's res and each AAR's res, and builds the native library stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-classes $t/aar-test-classes $t/aar-x $t/generated-sources/r $t/native

unpack() { # aar, class dir
    local name; name=$(basename "$1" .aar); local d=$t/aar-x/$name
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}
res_args=(); pkgs=()
for aar in $t/aar/main/*.aar; do
    unpack "$aar" $t/aar-classes
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
cp -r $t/aar-classes/. $t/classes/
for aar in $t/aar/test/*.aar; do unpack "$aar" $t/aar-test-classes; done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
key=$(sed -n 's/^device.key=//p' stubs/settings.properties)
gcc -shared -DDEVICE_KEY="\"$key\"" -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o $t/native/libhamrahbanksinalib.so stubs/native/hamrahbanksinalib.c

# the bank stand-in's self-signed certificate, trust store and pins (stubs/bank/make-cert.sh)
[ -f target/bank/truststore.jks ] || bash stubs/bank/make-cert.sh
