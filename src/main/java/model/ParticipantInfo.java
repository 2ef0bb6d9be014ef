package model;

import java.util.Map;

/**
 * A participant of a conference room: the user's id and the status of each stream it publishes,
 * by stream id.
 */
public final class ParticipantInfo {

    public String id;

    public Map<String, StreamStatus> streams;
}
