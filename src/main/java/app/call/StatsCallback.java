/*
 * Receives the result of two kinds of asynchronous requests, chosen by mode. Mode 0 handles a
 * window's stats poll. It reads byte counters, codecs and the audio level from the WebRTC stats
 * report and works out per-second byte rates against the previous sample. It posts the results to
 * the window as UI tasks and schedules the next poll after 100 ms, or after 5 seconds when the
 * request fails or returns no map. Any other mode handles a room join: a failure logs, reports and
 * stops the call, and a success logs and posts an OpenOwnStreamTask to the call's handler.
 */
package app.call;

import java.math.BigInteger;
import java.util.Map;
import java.util.WeakHashMap;

import app.emoji.CallManager;
import app.emoji.CrashReporter;
import app.emoji.OpenOwnStreamTask;
import app.emoji.RoomJoinTask;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.ConferenceInfo;

public final class StatsCallback implements ActionCallback {

    public final int mode;
    public final Object target;// CallWindowView in mode 0, RoomJoinTask otherwise

    // Audio byte baseline per call window, the audio counterpart of lastVideoBytes.
    private static final Map<Object, Long> lastAudioBytesByView = new WeakHashMap<Object, Long>();

    public StatsCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFailure(OwtError error) {
        Object target = this.target;
        switch (mode) {
            case 0: {
                CallWindowView target1 = ((CallWindowView)target);
                target1.getClass();
                // A failed request retries the same cached stats runnable after five seconds, so
                // the poll keeps running at a slower pace.
                target1.postDelayed(CallWindowView.connectionStatsRunnableOf(target1), 5000L);
                return;
            }
            default: {
                RoomJoinTask joinTask = (RoomJoinTask)target;
                Exception exception = CallManager.toException(joinTask.call, error);
                // A join failure is converted to an exception, logged and reported, and then the
                // call is stopped.
                CrashReporter.instance.log("w".concat(".joinRoom() Unable to join room"));
                CrashReporter.instance.reportException(exception);
                joinTask.call.stopCall();
            }
        }
    }

    @Override
    public final void onSuccess(Object object) {
        switch (mode) {
            case 0: {
                Map<String, RTCStats> statsMap = ((RTCStatsReport) object).getStatsMap();
                Object target = this.target;
                if (statsMap == null) {
                    CallWindowView target1 = (CallWindowView)target;
                    target1.postDelayed(CallWindowView.connectionStatsRunnableOf(target1), 5000L);
                } else {
                    String outboundVideoCodec = null, outboundAudioCodec = null, mimeType;
                    long audioBytes = -1L, videoBytes = -1L, timestamp;
                    double audioVolume = -1;
                    for (String key : statsMap.keySet()) {
                        RTCStats rtcStats = statsMap.get(key);
                        // Transport and RTP entries supply the byte counters, and an entry counts
                        // as video or audio by whether its key contains Video or Audio. When
                        // several entries match, the last one visited overwrites the earlier ones,
                        // and bytesReceived is read after bytesSent, so it wins when both are
                        // present.
                        if (key.startsWith("RTCTransport") || key.startsWith("RTCOutboundRTP") || key.startsWith("RTCInboundRTP")) {
                            Map<String, Object> members = rtcStats.getMembers();
                            Object t = members.get("bytesSent");
                            if (t instanceof BigInteger) {
                                BigInteger bigInteger1 = (BigInteger)t;
                                if (key.contains("Video")) {
                                    videoBytes = bigInteger1.longValue();
                                }
                                else if (key.contains("Audio")) {
                                    audioBytes = bigInteger1.longValue();
                                }
                            }
                            t = members.get("bytesReceived");
                            if (t instanceof BigInteger) {
                                BigInteger bigInteger2 = (BigInteger)t;
                                if (key.contains("Video")) {
                                    videoBytes = bigInteger2.longValue();
                                }
                                else if (key.contains("Audio")) {
                                    audioBytes = bigInteger2.longValue();
                                }
                            }
                            t = members.get("framesEncoded");
                            if (t instanceof Long) {
                                ((Long)t).longValue();
                            }
                        } else if (key.startsWith("RTCCodec")) {
                            Map<String, Object> members = rtcStats.getMembers();
                            Object codec = members.get("mimeType");
                            // Redundancy, forward-error-correction, comfort-noise and
                            // telephone-event formats are skipped so that only real media codecs
                            // are kept; a later codec entry replaces an earlier one.
                            if (codec != null && (mimeType = codec.toString()).contains("video") && !mimeType.equals("video/red") && !mimeType.equals("video/ulpfec")) {
                                if (outboundVideoCodec != null) {
                                    outboundVideoCodec.equals(codec);
                                }
                                outboundVideoCodec = codec.toString();
                            } else if (codec != null && (mimeType = codec.toString()).contains("audio") && !mimeType.equals("audio/CN") && !mimeType.equals("audio/telephone-event")) {
                                if (outboundAudioCodec != null) {
                                    outboundAudioCodec.equals(codec);
                                }
                                outboundAudioCodec = codec.toString();
                            }
                        } else if (key.startsWith("RTCMediaStreamTrack")) {
                            // The audio level stays at -1 unless some track entry reports it as a
                            // Double.
                            Object t = rtcStats.getMembers().get("audioLevel");
                            if (t instanceof Double) {
                                audioVolume = ((Double)t).doubleValue();
                            }
                        }
                    }
                    // The level is posted to the window, so its ring buffer and volume meter are
                    // changed only from the window's message queue.
                    if (audioVolume != -1) {
                        ((CallWindowView)target).post(new VolumeUpdateTask(this, (float)audioVolume, 0));
                    }
                    long videoBitrate;
                    long audioBitrate;
                    // -1 marks a missing counter or rate; when neither counter is found, no
                    // bitrate is computed and the stored baseline is left unchanged.
                    if (videoBytes == -1L && audioBytes == -1L) {
                        audioBitrate = -1L;
                        videoBitrate = -1L;
                    } else {
                        timestamp = System.currentTimeMillis();
                        CallWindowView view = (CallWindowView)target;
                        long lastStatsTime = view.lastStatsTime;
                        // The first sample only records a baseline. After that the rate is bytes
                        // per second: 25000 new bytes over 500 ms gives 1000/500 × 25000 = 50000.
                        if (lastStatsTime > 0L) {
                            long elapsed = timestamp - lastStatsTime;
                            videoBitrate = videoBytes != -1L ? (long) (1000.0F / elapsed * (videoBytes - view.lastVideoBytes)) : -1L;
                            audioBitrate = -1L;
                            if (audioBytes != -1L) {
                                float elapsedFloat = elapsed;
                                Long lastAudioBytes;
                                synchronized (lastAudioBytesByView) {
                                    lastAudioBytes = lastAudioBytesByView.get(view);
                                }
                                // With no stored audio baseline for this window the rate is -1,
                                // which is not posted.
                                audioBitrate = lastAudioBytes != null ? (long) (1000.0F / elapsedFloat * (audioBytes - lastAudioBytes)) : -1L;
                            }
                        } else {
                            audioBitrate = -1L;
                            videoBitrate = -1L;
                        }
                        // The baseline is replaced even for a counter that was missing, which then
                        // stores -1 for it.
                        view.lastStatsTime = timestamp;
                        view.lastVideoBytes = videoBytes;
                        synchronized (lastAudioBytesByView) {
                            lastAudioBytesByView.put(view, audioBytes);
                        }
                    }
                    // Only positive rates are recorded, so a counter that went backwards or did
                    // not move adds nothing to the ring buffers.
                    if (videoBitrate > 0L) {
                        ((CallWindowView) target).post(new StatsSampleTask(this, videoBitrate, 0));
                    }
                    if (audioBitrate > 0L) {
                        ((CallWindowView) target).post(new StatsSampleTask(this, audioBitrate, 1));
                    }
                    CallWindowView target1 = (CallWindowView)target;
                    if (target1.stream != null) {
                        target1.stream.updateStats();
                    }
                    // After a successful poll, the next one runs in 100 ms through the view's
                    // cached runnable.
                    target1.postDelayed(CallWindowView.connectionStatsRunnableOf(target1), 100L);
                }
                return;
            }
            default: {
                ConferenceInfo info = (ConferenceInfo)object;
                CallManager instance = CallManager.instance;
                CrashReporter.instance.log("w".concat(".joinRoom() Joined room"));
                ((RoomJoinTask)target).call.getClass();
                CallManager call = ((RoomJoinTask)target).call;
                // The call object's monitor is held while the own-stream open task is posted to
                // its handler.
                synchronized (call) {
                    CrashReporter.instance.log("w".concat(".openOwnStream() Start"));
                    call.handler.post(new OpenOwnStreamTask(call));
                }
            }
        }
    }
}
