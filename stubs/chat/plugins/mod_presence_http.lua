-- Presence check over HTTP, as the old chat server's presence plugin answered it:
-- GET /plugins/presence/status?jid=USER@zudui&type=text
--   -> "Unavailable\r\n" when USER has no available session, else "Available\r\n"
--      (or the status text of the top resource).
module:depends("http");
local http_util = require "util.http";
local jid_split = require "util.jid".prepped_split;

local function handle(event)
	local q = http_util.formdecode(event.request.url.query or "") or {};
	local user, host = jid_split(q.jid or "");
	if user and not host then host = module.host; end
	if host and not user then user, host = host, module.host; end
	local body = "Unavailable\r\n";
	local s = user and prosody.hosts[host] and prosody.hosts[host].sessions[user];
	local top = s and s.top_resources and s.top_resources[1];
	if top and top.presence then
		local st = top.presence:get_child_text("status");
		body = ((st and st ~= "") and st or "Available") .. "\r\n";
	end
	event.response.headers.content_type = "text/plain; charset=utf-8";
	return body;
end

module:provides("http", {
	default_path = "/plugins/presence";
	route = { ["GET /status"] = handle; };
});
