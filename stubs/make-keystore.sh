#!/bin/sh
# Makes the TLS key pair of the platform server stand-in (stubs/platformserver), standing in for
# the game server's certificate, and the trust store the client is given
# (-Djavax.net.ssl.trustStore). Usage: make-keystore.sh [target dir]; does nothing when both exist.
set -e
DIR="${1:-target}"
KS="$DIR/platform-server.p12"
TS="$DIR/platform-server-trust.p12"
mkdir -p "$DIR"
if [ ! -f "$KS" ]; then
    rm -f "$TS"
    keytool -genkeypair -alias platform-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=server1001-service.sdk.example" \
        -ext "SAN=dns:server1001-service.sdk.example,dns:test.sdk.example,dns:message.sdk.example,dns:dev.message.sdk.example,dns:ip.360.cn" \
        -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
fi
if [ ! -f "$TS" ]; then
    keytool -exportcert -rfc -alias platform-server -keystore "$KS" -storepass changeit \
        | keytool -importcert -noprompt -alias platform-server -storetype PKCS12 -keystore "$TS" -storepass changeit
fi
