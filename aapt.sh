#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/ into the
# resource table target/resources.ap_, which aapt builds with the app's res/ and R.java for the app and each library.
# uCrop and the old support library it is built on give their classes only: their resources don't link beside AndroidX.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD; res=(-S src/main/res); pk=()
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$top/$a")
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "$top/$d/classes.jar")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in com.yalantis.ucrop|android.support.*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
