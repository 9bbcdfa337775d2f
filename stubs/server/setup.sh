#!/bin/bash
# Build step for the stub server (test class path only): maps every host name that the app calls
# to this machine (the address in $2, 127.0.0.1 by default) in a hosts file for the test JVM, and
# makes the TLS keystore for the https hosts, which the test JVM trusts.
set -e
target=$1
ip=${2:-127.0.0.1}
hosts="api.clinic.example api.example api.medchat.example api.medhelper.example api.service.example
 cdn.example clinic.example files.example media-cdn.example media.cdn.example media.example
 records.example media.clinic-cdn.example records.clinic-api.example"
mkdir -p "$target"
: > "$target/stub-hosts"
for h in $hosts; do echo "$ip $h" >> "$target/stub-hosts"; done
if [ ! -f "$target/stub-server.jks" ]; then
  keytool -genkeypair -keystore "$target/stub-server.jks" -storepass stubserver -keypass stubserver \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=records.clinic-api.example" \
    -ext "SAN=dns:records.clinic-api.example,dns:media.clinic-cdn.example,dns:api.medhelper.example" >/dev/null 2>&1
fi
