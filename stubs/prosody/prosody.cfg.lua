-- Stands in for the messenger's XMPP server: Debian's prosody 0.12 on loopback, for runs and tests.
-- start.sh starts it; prosodyctl.sh runs prosodyctl on the same configuration (the backend
-- replacement registers its accounts with it). Paths and the port come from the environment that
-- both scripts set: PROSODY_ROOT (data, certificate, log; under target/) and PROSODY_C2S_PORT.
-- The app (XmppConnection) logs in as the local part of its account jid with the token secret its
-- login returned, so the backend registers each account again with every token secret it issues.

local root = ENV_PROSODY_ROOT or "target/prosody"

data_path = root .. "/data"
pidfile = root .. "/prosody.pid"
log = { info = root .. "/prosody.log" }
certificates = root
-- started as whatever user runs the build, root included
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_PROSODY_C2S_PORT or "5222") }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "carbons"; "ping"; "smacks"; "posix";
	-- mod_copy_to_service.lua beside this file: the backend keeps each message its users send
	"copy_to_service";
}
-- no server-to-server traffic and no HTTP
modules_disabled = { "s2s" }
-- mod_post_as.lua and mod_copy_to_service.lua beside this file (the root lies in the checkout's target/)
plugin_paths = { root .. "/../../stubs/prosody" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = true
allow_registration = false

-- the certificate the backend replacement serves, issued by the test CA (start.sh extracts it)
ssl = {
	certificate = root .. "/localhost.crt";
	key = root .. "/localhost.key";
}

VirtualHost "localhost"

-- group chats: rooms show the members' real jids, need no configuration after creation and stay
-- when empty
Component "conference.localhost" "muc"
	muc_room_default_public_jids = true
	muc_room_default_persistent = true
	muc_room_locking = false
	restrict_room_creation = "local"
	modules_enabled = { "post_as"; "copy_to_service" }
