-- Part of the XMPP server replacement (stubs/prosody): hands the backend replacement a copy of each
-- message that the users send, one to one or into a group chat room, as the messenger's server
-- keeps every message its users exchange. The copy goes to the backend's service account
-- (msrv@<domain>, see stubs/backend/backend/ServerXmpp.java) as a headline, which is never stored
-- offline, holding the message as sent in <copy xmlns='stubs:prosody'/>. The service account's own
-- messages are not copied, and the copies, sent by the server itself, pass neither hook.
local st = require "util.stanza";
local jid = require "util.jid";
local component = module:get_host_type() == "component";
local service = "msrv@" .. (component and module.host:gsub("^[^.]*%.", "") or module.host);

local function copy(stanza)
	if jid.bare(stanza.attr.from) == service then return; end
	local message = st.clone(stanza);
	message.attr.xmlns = "jabber:client";
	module:send(st.message({ to = service, from = module.host, type = "headline" })
		:tag("copy", { xmlns = "stubs:prosody" }):add_child(message));
end

if component then
	-- a room's message from an occupant, after the room's own checks have let it pass
	module:hook("muc-occupant-groupchat", function (event) copy(event.stanza); end, -10);
else
	-- a user's chat message to a user of this host
	local function chat(event)
		if event.stanza.attr.type == "chat" and jid.host(event.stanza.attr.to) == module.host then copy(event.stanza); end
	end
	module:hook("pre-message/bare", chat);
	module:hook("pre-message/full", chat);
end
