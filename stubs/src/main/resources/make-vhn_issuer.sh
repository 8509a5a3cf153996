#!/usr/bin/env bash
# Stand-in data: makes vhn_issuer.p12, a PKCS#12 store with one
# self-made CA (key and self-signed certificate) per route alias. Not the real issuers.
# The password is the one OriginatorTransportsignaturUtils uses, exactly as the code has it.
set -euo pipefail
cd "$(dirname "$0")"
rm -f vhn_issuer.p12
for alias in bea bebpo justiz demail notar; do
  keytool -genkeypair -alias "$alias" -keyalg RSA -keysize 2048 -validity 7300 \
    -dname "CN=Stand-in $alias CA, O=Stand-in" -ext bc:c \
    -storetype PKCS12 -keystore vhn_issuer.p12 -storepass '<keystore-password>'
done
