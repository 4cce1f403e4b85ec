#!/bin/bash
# Stand-in for the bank's smart card: makes a SoftHSM2 card (Debian's softhsm2, a real PKCS#11 module)
# in the folder $1: softhsm2.conf, one token "card" with PIN 1234, two RSA keys with self-signed
# certificates of different subjects, each key and its certificate under one CKA_ID, and the link
# incryptoki2.dll -> libsofthsm2.so that CertApplet.main loads. Use it with SOFTHSM2_CONF=$1/softhsm2.conf.
set -e
LIB=/usr/lib/softhsm/libsofthsm2.so
CARD=$(realpath -m "${1:-target/card}")
rm -rf "$CARD" && mkdir -p "$CARD/tokens" && cd "$CARD"
echo "directories.tokendir = $CARD/tokens" > softhsm2.conf
export SOFTHSM2_CONF=$CARD/softhsm2.conf
softhsm2-util --init-token --free --label card --pin 1234 --so-pin 12345678 >/dev/null
for i in 1 2; do
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/O=Test Bank/CN=Test User $i" \
    -keyout key$i.pem -out cert$i.pem 2>/dev/null
  openssl pkcs8 -topk8 -nocrypt -in key$i.pem -out key$i.pk8
  openssl x509 -in cert$i.pem -outform der -out cert$i.der
  softhsm2-util --import key$i.pk8 --token card --label user$i --id 0$i --pin 1234 >/dev/null
  pkcs11-tool --module $LIB --token-label card --login --pin 1234 --write-object cert$i.der \
    --type cert --id 0$i --label user$i >/dev/null 2>&1
done
ln -sf $LIB incryptoki2.dll
echo "card made in $CARD (PIN 1234)"
