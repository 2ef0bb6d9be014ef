/*
 * Builds the local camera-and-microphone stream for a call and publishes it. A preference picks
 * the separate-stream or regular frame rate, height and bitrate from the call info. Some devices
 * get lower caps, the width comes from the aspect ratio, and a camera is chosen before the
 * LocalStream is created and wrapped in ownStream. Status events for the new stream are posted,
 * codecs and attributes are set, and the stream is published through the conference client, with
 * PublishCallback handling the result. Missing call info, a missing client or a pending hangup
 * stop the call instead.
 */
package app.emoji;

import android.os.Build;

import com.rensator.android.library.messages.CallStatusMessage;

import java.util.HashMap;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;

import types.CallListener;
import app.media.CameraSettings;
import app.media.MediaUtils;
import app.media.CallStream;
import owt.base.AudioCodecParameters;
import owt.base.AudioEncodingParameters;
import owt.base.LocalStream;
import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.VideoCodecParameters;
import owt.base.VideoEncodingParameters;
import owt.conference.PublishOptions;

public final class OpenOwnStreamTask implements Runnable {

    public final CallManager call;

    public OpenOwnStreamTask(CallManager call) {
        this.call = call;
    }

    @Override
    public void run() {
        if(call.callInfo == null) {
            call.stopCall();
            return;
        }

        AppPreferences preferences = call.callSettings;
        // The default is handsFreeApp, so hands-free apps use the separate-stream values unless
        // the preference turns them off; roomReady then carries this choice for the attributes
        // below.
        boolean separateStream = preferences.getBooleanSetting(
                ".separate_video_call_stream", call.handsFreeApp);
        call.roomReady = separateStream;

        int bitrate;
        int frameRate;
        if(call.roomReady) {
            frameRate = call.callInfo.separateFramerate;
            call.videoHeight = call.callInfo.separateResolution;
            bitrate = call.callInfo.separateBitrate;
        } else {
            frameRate = call.callInfo.framerate;
            call.videoHeight = call.callInfo.resolution;
            bitrate = call.callInfo.bitrate;
        }

        // Limit frame rate and resolution on Epson devices and on Huawei devices reporting BogoMIPS
        if(MediaUtils.isEpsonDevice()) {
            frameRate = 24;
            call.videoHeight = 480;
        } else {
            // Computed once per process: true only on Huawei devices whose MediaUtils cache has a
            // BogoMIPS entry, and false when the cache is null.
            if(MediaUtils.cachedFlag == null) {
                if(Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                    HashMap cache = MediaUtils.cache;
                    MediaUtils.cachedFlag = cache != null && cache.containsKey("BogoMIPS");
                } else {
                    MediaUtils.cachedFlag = Boolean.FALSE;
                }
            }
            if(MediaUtils.cachedFlag) {
                frameRate = 24;
                call.videoHeight = 480;
            }
        }

        // Example: height 480 with aspect ratio 1.5 gives width 720; the int cast drops any
        // fraction.
        call.videoWidth = (int) (call.videoHeight * call.aspectRatio);

        CameraEnumerator camera1Enumerator = new Camera1Enumerator(true);
        final String[] deviceNames = camera1Enumerator.getDeviceNames();

        String deviceName = null;
        // Picks the first front-facing camera, otherwise the first listed one; a null or empty
        // list leaves an empty device name.
        if (deviceNames != null && deviceNames.length != 0) {
            for (String name : deviceNames) {
                if (camera1Enumerator.isFrontFacing(name)) {
                    deviceName = name;
                    break;
                }
            }

            if (deviceName == null) {
                deviceName = deviceNames[0];
            }
        } else {
            deviceName = "";
        }

        CameraSettings cameraSettings = new CameraSettings(deviceName);
        cameraSettings.width = call.videoWidth;
        cameraSettings.height = call.videoHeight;
        cameraSettings.frameRate = frameRate;

        // The same width, height and frame rate go to both the stored settings and the capturer,
        // so the two stay in step.
        call.localView = cameraSettings;
        call.cameraCapturer = new org.webrtc.OwtCamera1Capturer(deviceName, true, cameraSettings.width, cameraSettings.height, frameRate);

        MediaConstraints.AudioTrackConstraints audioTrackConstraints =
                new MediaConstraints.AudioTrackConstraints();
        audioTrackConstraints.echoCancellation = true;
        audioTrackConstraints.delayAgnosticEchoCancellation = true;
        audioTrackConstraints.extendedFilterEchoCancellation = true;
        final LocalStream stream = new LocalStream(cameraSettings, audioTrackConstraints);

        call.ownStream = new CallStream(stream);

        // These events are posted before publishing, so listeners see the own stream even if the
        // call is stopped below. The video event depends on the voice listener, while audio is
        // always reported as enabled.
        MessageBus.getInstance().post(new CallStatusMessage(call.chat, call.ownStream,
                CallStatusMessage.EventType.OWN_STREAM_ADDED));

        if(call.callListener == CallListener.VOICE) {
            MessageBus.getInstance().post(new CallStatusMessage(call.chat, call.ownStream,
                    CallStatusMessage.EventType.STREAM_DISABLED_VIDEO));
        } else {
            MessageBus.getInstance().post(new CallStatusMessage(call.chat, call.ownStream,
                    CallStatusMessage.EventType.STREAM_ENABLED_VIDEO));
        }
        MessageBus.getInstance().post(new CallStatusMessage(call.chat, call.ownStream,
                CallStatusMessage.EventType.STREAM_ENABLED_AUDIO));

        if(call.audioOnly) {
            MessageBus.getInstance().post(new CallStatusMessage(call.chat, call.ownStream,
                    CallStatusMessage.EventType.VIRTUAL_BACKGROUND_ON));
        }

        final PublishOptions.Builder optionsBuilder = PublishOptions.builder();
        // VP9 is not offered on Epson and Vuzix M300 devices
        if(!MediaUtils.isEpsonDevice() && !MediaUtils.isVuzixM300()) {
            // The bitrate reaches the publish options only through this VP9 parameter; when VP9 is
            // skipped, no video parameter and no bitrate are given.
            optionsBuilder.addVideoParameter(new VideoEncodingParameters(new VideoCodecParameters(MediaCodecs.VideoCodec.VP9), bitrate));
        }
        optionsBuilder.addAudioParameter(new AudioEncodingParameters(new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS)));

        PublishOptions options = optionsBuilder.build();

        HashMap<String, String> attributes = stream.getAttributes();
        // A null attribute map is replaced by a new one, and setAttributes writes it back so the
        // tags reach the published stream.
        if(attributes == null) {
            attributes = new HashMap<>();
        }
        if(call.handsFreeApp) {
            attributes.put("glasses", "1");
        }
        if(call.roomReady) {
            attributes.put("separate_stream", "1");
        }
        stream.setAttributes(attributes);

        // Checked only after ownStream is set and the events are posted; a hangup requested while
        // this task ran stops the call instead of publishing.
        if(call.conferenceClient == null) {
            call.stopCall();
            return;
        }

        if(call.hangupRequested) {
            call.stopCall();
            return;
        }

        CrashReporter.instance.log("w".concat(".openOwnStream() Publishing stream"));

        call.conferenceClient.publish(stream, options, new PublishCallback(this));
    }
}
