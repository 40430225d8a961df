#!/usr/bin/env bash
# Stand-in for the bank's server certificate (see README.md): makes a self-signed key
# pair for 127.0.0.1/localhost, the trust store the run and test JVMs use
# (-Djavax.net.ssl.trustStore), and the pins the CipherClient stand-in hands to ApiClient.
# Usage: stubs/bank/make-cert.sh [outdir]   (default target/bank; kept when already made)
set -euo pipefail
out=${1:-target/bank}
[ -f "$out/server.p12" ] && [ -f "$out/truststore.jks" ] && [ -f "$out/pins.properties" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.jks" "$out/server.crt" "$out/pins.properties"
keytool -genkeypair -alias bank -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost, O=Bank stand-in" -ext "SAN=IP:127.0.0.1,DNS:localhost" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -rfc -alias bank -keystore "$out/server.p12" -storetype PKCS12 \
    -storepass changeit -file "$out/server.crt"
keytool -importcert -alias bank -file "$out/server.crt" -keystore "$out/truststore.jks" \
    -storetype JKS -storepass changeit -noprompt
pin=$(openssl x509 -in "$out/server.crt" -pubkey -noout | openssl pkey -pubin -outform der \
    | openssl dgst -sha256 -binary | base64)
printf 'certpin1=sha256/%s\ncertpin2=sha256/%s\ncertpin3=sha256/%s\n' "$pin" "$pin" "$pin" > "$out/pins.properties"
