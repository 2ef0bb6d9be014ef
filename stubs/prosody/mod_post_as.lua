-- Part of the XMPP server replacement (stubs/prosody): lets the backend replacement post into a
-- group chat room as one of its members, as the messenger's server does with the payload messages
-- it makes. A message to a room from the backend's service account (msrv@<domain>, see
-- stubs/backend/backend/ServerXmpp.java) that carries <post-as xmlns='stubs:prosody' nick='...'/>
-- goes to the room's occupants from room/nick, without that element.
local jid_bare = require "util.jid".bare;
local get_room_from_jid = module:depends("muc").get_room_from_jid;
local service = "msrv@" .. module.host:gsub("^[^.]*%.", "");

module:hook("message/bare", function (event)
	local stanza = event.stanza;
	local post_as = stanza:get_child("post-as", "stubs:prosody");
	if not post_as or jid_bare(stanza.attr.from) ~= service then return; end
	local room = get_room_from_jid(jid_bare(stanza.attr.to));
	if not room then return true; end
	stanza:maptags(function (child) if child ~= post_as then return child; end end);
	stanza.attr.from = room.jid .. "/" .. post_as.attr.nick;
	room:broadcast_message(stanza);
	return true;
end, 10);
