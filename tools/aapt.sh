#!/usr/bin/env bash
# aapt.sh MANIFEST APP_RES ASSETS AARS_DIR R_OUT_DIR APK_OUT EXTRA_PKGS
# Links the app's res/ with the res/ of every unpacked AAR (Debian aapt 1, Android 10) against
# Debian's framework-res.apk (API 29); writes R.java for the manifest package, for EXTRA_PKGS
# (colon-separated) and for the package of every AAR that has an R.txt with entries; the app's
# assets go into the apk too.
set -euo pipefail
manifest=$1; appres=$2; assets=$3; aars=$4; rout=$5; apk=$6; extra=${7:-}
AAPT=${AAPT:-aapt}
LSTAR_FIX=${LSTAR_FIX-1}   # LSTAR_FIX= (empty) turns the android:lStar rewrite off
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
work=$(dirname "$apk")/aar-res
rm -rf "$work"; mkdir -p "$work"
res=(-S "$appres"); pkgs=$extra
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know aapt2's <id name=".."/> short form; android:lStar (API 31, core >= 1.7)
    # is not in framework-res API 29: declare a local attr 'android_lStar' instead, whose styleable
    # field has the same name (ColorStateListItem_android_lStar) that core's classes read.
    c="$work/$(basename "$d")"; cp -r "$d/res" "$c"
    find "$c" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      ${LSTAR_FIX:+-e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'} {} +
    res+=(-S "$c")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs=${pkgs:+$pkgs:}$p
  fi
done
rm -rf "$rout"; mkdir -p "$rout" "$(dirname "$apk")"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 29 \
  -M "$manifest" -I "$FW" -A "$assets" "${res[@]}" -J "$rout" -F "$apk" ${pkgs:+--extra-packages "$pkgs"}
