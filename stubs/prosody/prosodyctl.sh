#!/bin/sh
# Runs Debian's prosodyctl on the test server's configuration, e.g. from the backend replacement:
#   stubs/prosody/prosodyctl.sh register alice localhost secret
cd "$(dirname "$0")/../.."
export PROSODY_ROOT="${PROSODY_ROOT:-$PWD/target/prosody}"
exec prosodyctl --config "$PWD/stubs/prosody/prosody.cfg.lua" "$@"
