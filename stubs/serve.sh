#!/bin/sh
# Stand-in for the app's feed server: serves this folder (feed.json, tracks.json, icon.png) on
# 127.0.0.1:8765, the address in src/main/assets/config.json, while the given command runs.
python3 -m http.server 8765 --bind 127.0.0.1 --directory "$(dirname "$0")" >/dev/null 2>&1 &
server=$!
sleep 1
"$@"
status=$?
kill $server
exit $status
