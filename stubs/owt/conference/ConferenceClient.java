// Stands in for Open WebRTC Toolkit's owt.conference.ConferenceClient. A plain stand-in for the
// conference server: rooms live in this process. A join token is, as OWT's, base64 of a JSON object;
// its "room" names the room and its "user" and "role" the participant (a token that is no such
// object names a room of its own). Clients that join the same room meet there, publish and subscribe
// streams that carry no media, and are told of each other's participants and streams. Callbacks and
// observer calls arrive on the client's own signalling thread, after the action succeeded (or failed,
// as the server would refuse it). participants() is the server's management view of a room, which
// the backend replacement reads as the messenger's backend reads OWT's.
package owt.conference;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import owt.base.ActionCallback;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.base.Stream;

public final class ConferenceClient {
    public interface ConferenceClientObserver {
        void onStreamAdded(RemoteStream remoteStream);

        void onParticipantJoined(Participant participant);

        void onMessageReceived(String message, String from, String to);

        void onServerDisconnected();
    }

    // One room per join token.
    static final class Room {
        final String id;
        final List<ConferenceClient> clients = new ArrayList<>();
        final List<RemoteStream> streams = new ArrayList<>();
        final List<Publication> publications = new ArrayList<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        // stream id -> the kinds of track its publisher muted
        final Map<String, List<MediaConstraints.TrackKind>> muted = new HashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    static final Map<String, Room> rooms = new HashMap<>();

    public final ConferenceClientConfiguration configuration;
    private final List<ConferenceClientObserver> observers = new ArrayList<>();
    private final ExecutorService signaling = Executors.newSingleThreadExecutor();
    private Room room;
    private Participant self;

    public ConferenceClient(ConferenceClientConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration");
        }
        this.configuration = configuration;
    }

    public synchronized void addObserver(ConferenceClientObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private synchronized List<ConferenceClientObserver> observers() {
        return new ArrayList<>(observers);
    }

    private <T> void succeed(ActionCallback<T> callback, T result) {
        if (callback != null) {
            signaling.execute(() -> callback.onSuccess(result));
        }
    }

    private void fail(ActionCallback<?> callback, int code, String message) {
        if (callback != null) {
            signaling.execute(() -> callback.onFailure(new OwtError(code, message)));
        }
    }

    public void join(String token, ActionCallback<ConferenceInfo> callback) {
        if (token == null || token.isEmpty()) {
            fail(callback, 1101, "Invalid token.");
            return;
        }
        String roomId = token, user = null, role = "presenter";
        try {
            org.json.JSONObject claims = new org.json.JSONObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
            roomId = claims.optString("room", token);
            user = claims.optString("user", null);
            role = claims.optString("role", role);
        } catch (IllegalArgumentException | org.json.JSONException e) {
            // not an OWT token: the token itself names the room
        }
        ConferenceInfo info;
        List<ConferenceClient> others;
        synchronized (rooms) {
            if (room != null) {
                fail(callback, 1101, "Wrong room status.");
                return;
            }
            Room joined = rooms.get(roomId);
            if (joined == null) {
                joined = new Room(roomId);
                rooms.put(roomId, joined);
            }
            others = new ArrayList<>(joined.clients);
            room = joined;
            self = new Participant(UUID.randomUUID().toString(), role, user);
            joined.clients.add(this);
            info = infoLocked();
        }
        Participant participant = self;
        for (ConferenceClient other : others) {
            other.signaling.execute(() -> {
                for (ConferenceClientObserver observer : other.observers()) {
                    observer.onParticipantJoined(participant);
                }
            });
        }
        succeed(callback, info);
    }

    private ConferenceInfo infoLocked() {
        List<Participant> participants = new ArrayList<>();
        for (ConferenceClient client : room.clients) {
            participants.add(client.self);
        }
        return new ConferenceInfo(room.id, self, participants, room.streams);
    }

    /**
     * The participants of a room as the server's management API lists them: each as {id, role,
     * user, streams: {streamId: {audio, video}}}, a track false while its publisher muted it.
     */
    public static List<Map<String, Object>> participants(String roomId) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (rooms) {
            Room room = rooms.get(roomId);
            if (room == null) return list;
            for (ConferenceClient client : room.clients) {
                Map<String, Object> streams = new LinkedHashMap<>();
                for (RemoteStream stream : room.streams) {
                    if (!stream.origin().equals(client.self.id)) continue;
                    List<MediaConstraints.TrackKind> muted = room.muted.getOrDefault(stream.id(), new ArrayList<>());
                    Map<String, Object> status = new LinkedHashMap<>();
                    status.put("audio", stream.hasAudio() && !muted.contains(MediaConstraints.TrackKind.AUDIO));
                    status.put("video", stream.hasVideo() && !muted.contains(MediaConstraints.TrackKind.VIDEO));
                    streams.put(stream.id(), status);
                }
                Map<String, Object> participant = new LinkedHashMap<>();
                participant.put("id", client.self.id);
                participant.put("role", client.self.role);
                participant.put("user", client.self.userId);
                participant.put("streams", streams);
                list.add(participant);
            }
        }
        return list;
    }

    /**
     * Puts a published stream into a view of its room (the management API's stream patch of
     * /info/inViews). The view's mixed stream is published by the server with the first stream put
     * in, and every client in the room hears of it. False when the room holds no such stream.
     */
    public static boolean mix(String roomId, String view, String streamId) {
        RemoteStream mixed;
        List<ConferenceClient> clients;
        synchronized (rooms) {
            Room room = rooms.get(roomId);
            if (room == null) return false;
            boolean found = false;
            for (RemoteStream stream : room.streams) {
                if (stream.id().equals(roomId + "-" + view)) return true;
                found |= stream.id().equals(streamId);
            }
            if (!found) return false;
            mixed = new RemoteStream(roomId + "-" + view, roomId, new Stream.StreamSourceInfo(
                    Stream.StreamSourceInfo.VideoSourceInfo.MIXED, Stream.StreamSourceInfo.AudioSourceInfo.MIXED), null);
            room.streams.add(mixed);
            clients = new ArrayList<>(room.clients);
        }
        for (ConferenceClient client : clients) {
            client.signaling.execute(() -> {
                for (ConferenceClientObserver observer : client.observers()) {
                    observer.onStreamAdded(mixed);
                }
            });
        }
        return true;
    }

    public ConferenceInfo info() {
        synchronized (rooms) {
            return room != null ? infoLocked() : null;
        }
    }

    public void publish(LocalStream localStream, PublishOptions options, ActionCallback<Publication> callback) {
        if (localStream == null) {
            fail(callback, 1105, "Invalid stream.");
            return;
        }
        Publication publication;
        List<ConferenceClient> clients;
        synchronized (rooms) {
            if (room == null) {
                fail(callback, 1101, "Wrong room status.");
                return;
            }
            String id = UUID.randomUUID().toString();
            Stream.StreamSourceInfo sourceInfo = new Stream.StreamSourceInfo(
                    localStream.hasVideo() ? Stream.StreamSourceInfo.VideoSourceInfo.CAMERA : null,
                    localStream.hasAudio() ? Stream.StreamSourceInfo.AudioSourceInfo.MIC : null);
            HashMap<String, String> attributes = localStream.getAttributes() != null ? new HashMap<>(localStream.getAttributes()) : null;
            RemoteStream stream = new RemoteStream(id, self.id, sourceInfo, attributes);
            publication = new Publication(id, this, stream);
            room.streams.add(stream);
            room.publications.add(publication);
            clients = new ArrayList<>(room.clients);
        }
        succeed(callback, publication);
        // Every client in the room hears of the new stream, the publisher too.
        for (ConferenceClient client : clients) {
            client.signaling.execute(() -> {
                for (ConferenceClientObserver observer : client.observers()) {
                    observer.onStreamAdded(publication.stream);
                }
            });
        }
    }

    public void subscribe(RemoteStream remoteStream, SubscribeOptions options, ActionCallback<Subscription> callback) {
        Subscription subscription;
        synchronized (rooms) {
            if (room == null) {
                fail(callback, 1101, "Wrong room status.");
                return;
            }
            if (remoteStream == null || !room.streams.contains(remoteStream)) {
                fail(callback, 1105, "Stream not found.");
                return;
            }
            subscription = new Subscription(UUID.randomUUID().toString(), this, remoteStream);
            room.subscriptions.add(subscription);
        }
        succeed(callback, subscription);
    }

    void setMuted(Publication publication, MediaConstraints.TrackKind trackKind, boolean muted, ActionCallback<Void> callback) {
        List<Subscription> subscribers = new ArrayList<>();
        synchronized (rooms) {
            if (room == null || publication.isEnded()) {
                fail(callback, 1101, "Wrong publication status.");
                return;
            }
            for (Subscription subscription : room.subscriptions) {
                if (subscription.stream == publication.stream) {
                    subscribers.add(subscription);
                }
            }
            List<MediaConstraints.TrackKind> kinds = room.muted.computeIfAbsent(publication.stream.id(), k -> new ArrayList<>());
            kinds.remove(trackKind);
            if (muted) kinds.add(trackKind);
        }
        succeed(callback, null);
        for (Subscription subscription : subscribers) {
            subscription.client.signaling.execute(() -> {
                for (Subscription.SubscriptionObserver observer : subscription.observers()) {
                    if (muted) {
                        observer.onMute(trackKind);
                    } else {
                        observer.onUnmute(trackKind);
                    }
                }
            });
        }
    }

    void unpublish(Publication publication) {
        List<Subscription> ended = new ArrayList<>();
        synchronized (rooms) {
            Room current = publication.client.room;
            if (current == null || !current.publications.remove(publication)) {
                return;
            }
            current.streams.remove(publication.stream);
            current.muted.remove(publication.stream.id());
            for (Subscription subscription : new ArrayList<>(current.subscriptions)) {
                if (subscription.stream == publication.stream) {
                    current.subscriptions.remove(subscription);
                    ended.add(subscription);
                }
            }
        }
        signaling.execute(publication::end);
        signaling.execute(publication.stream::end);
        for (Subscription subscription : ended) {
            subscription.client.signaling.execute(subscription::end);
        }
    }

    void unsubscribe(Subscription subscription) {
        synchronized (rooms) {
            if (room == null || !room.subscriptions.remove(subscription)) {
                return;
            }
        }
        signaling.execute(subscription::end);
    }

    // No media flows, so a report holds only the transport entry of a live connection.
    void stats(boolean live, ActionCallback<RTCStatsReport> callback) {
        if (!live) {
            fail(callback, 1104, "Connection is closed.");
            return;
        }
        long now = System.currentTimeMillis() * 1000;
        Map<String, Object> members = new HashMap<>();
        members.put("bytesSent", 0L);
        members.put("bytesReceived", 0L);
        Map<String, RTCStats> map = new HashMap<>();
        map.put("T01", new RTCStats(now, "transport", "T01", members));
        succeed(callback, new RTCStatsReport(now, map));
    }

    public void leave() {
        List<Publication> own = new ArrayList<>();
        List<Subscription> subscriptions = new ArrayList<>();
        synchronized (rooms) {
            if (room == null) {
                return;
            }
            for (Publication publication : room.publications) {
                if (publication.client == this) {
                    own.add(publication);
                }
            }
            for (Subscription subscription : room.subscriptions) {
                if (subscription.client == this) {
                    subscriptions.add(subscription);
                }
            }
        }
        for (Publication publication : own) {
            unpublish(publication);
        }
        for (Subscription subscription : subscriptions) {
            unsubscribe(subscription);
        }
        synchronized (rooms) {
            room.clients.remove(this);
            if (room.clients.isEmpty()) {
                rooms.remove(room.id);
            }
            room = null;
            self = null;
        }
        signaling.execute(() -> {
            for (ConferenceClientObserver observer : observers()) {
                observer.onServerDisconnected();
            }
        });
    }
}
