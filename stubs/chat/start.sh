#!/bin/bash
# Starts the chat server (Debian's prosody, configured by prosody.cfg.lua beside this file) in the
# background unless it already listens on 127.0.0.1:5222; waits until it does.
here=$(cd "$(dirname "$0")" && pwd)
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! up; then
	mkdir -p "$here/data"
	nohup prosody -F --config "$here/prosody.cfg.lua" >/dev/null 2>&1 &
	for i in $(seq 1 50); do up && break; sleep 0.2; done
fi
up || { echo "chat server did not start" >&2; exit 1; }
