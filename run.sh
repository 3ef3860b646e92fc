#!/usr/bin/env bash
# ./run.sh test   builds the app and runs its tests (Robolectric)
# ./run.sh start  starts the stub backend and the app in Robolectric, and prints each screen
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v mvn >/dev/null || need+=(maven)
command -v unzip >/dev/null || need+=(unzip)
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v 'Robolectric\] WARN' ;;
  *) echo "usage: ./run.sh [test|start]" >&2; exit 2 ;;
esac
