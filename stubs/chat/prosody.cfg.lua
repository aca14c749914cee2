-- Chat server for the app (stand-in for the lost chat server that shared the backend's users):
-- Debian's prosody, XMPP domain "zudui", c2s on 127.0.0.1:5222, no TLS, PLAIN auth allowed
-- (Smack 3.2.1 has no SCRAM), in-band registration on (the replacement backend creates each
-- user's account), HTTP on 127.0.0.1:5280 for the presence endpoint. pid, data, log and
-- plugins live beside this file. Started by ./start.sh.
local here = CFG_CONFIGDIR
run_as_root = true
pidfile = here.."/prosody.pid"
data_path = here.."/data"
certificates = here.."/data"
plugin_paths = { here.."/plugins" }
log = { info = here.."/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
http_default_host = "zudui"

modules_enabled = {
    "roster"; "saslauth"; "disco"; "ping"; "register"; "posix"; "offline";
    "presence_http";
}
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "zudui"
