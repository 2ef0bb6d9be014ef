#!/usr/bin/env bash
# Starts the XMPP server for runs and tests: Debian's prosody, as the calling user, on
# 127.0.0.1:${PROSODY_C2S_PORT:-5222}, with its data under target/prosody. It waits until the port
# answers and leaves the pid in target/prosody/prosody.pid (stop: kill "$(cat target/prosody/prosody.pid)").
set -e
cd "$(dirname "$0")/../.."
export PROSODY_ROOT="${PROSODY_ROOT:-$PWD/target/prosody}"
PORT="${PROSODY_C2S_PORT:-5222}"
mkdir -p "$PROSODY_ROOT/data"
# the key and certificate of the backend replacement's keystore (test CA, SAN localhost)
openssl pkcs12 -in stubs/backend/server.p12 -passin pass:changeit -nokeys -out "$PROSODY_ROOT/localhost.crt"
openssl pkcs12 -in stubs/backend/server.p12 -passin pass:changeit -nocerts -nodes -out "$PROSODY_ROOT/localhost.key"
chmod 600 "$PROSODY_ROOT/localhost.key"
prosody -F --config "$PWD/stubs/prosody/prosody.cfg.lua" > "$PROSODY_ROOT/stdout.log" 2>&1 &
PID=$!
for i in $(seq 1 50); do
	# the port must be ours: a prosody that could not bind it has exited
	if (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && kill -0 "$PID" 2>/dev/null; then
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not start; see $PROSODY_ROOT/prosody.log" >&2
exit 1
