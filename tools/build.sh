#!/usr/bin/env bash
# One command: installs Debian's aapt + framework-res.apk when missing, then builds and tests
# (extra arguments replace the default Maven goal "test").
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B "${@:-test}"
