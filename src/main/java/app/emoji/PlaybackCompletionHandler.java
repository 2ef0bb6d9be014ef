/*
 * Handles a MediaPlayer finishing playback in one of two ways, chosen by type. Type 0 takes the
 * CallManager from an AuthErrorRunnable and posts a CallActionTask to the session's handler. Any
 * other type treats data as an audio url: it drops that url's player from the shared
 * AudioAttachment tables and passes the completion on to every listener registered for the player.
 */
package app.emoji;

import android.media.MediaPlayer;

import com.rensator.messenger.components.AudioAttachment;

import java.util.List;

import app.tasks.AuthErrorRunnable;

public final class PlaybackCompletionHandler implements MediaPlayer.OnCompletionListener {

    public final int type;
    public final Object data;

    public PlaybackCompletionHandler(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        switch (type) {
            case 0:
                AuthErrorRunnable r = (AuthErrorRunnable) data;
                CallManager session = (CallManager) r.session;
                session.handler.post(new CallActionTask(session, 2));
                break;
            default:
                String url = (String) data;
                if(AudioAttachment.playersByUrl != null)
                    AudioAttachment.playersByUrl.remove(url);

                if(AudioAttachment.attachmentsByPlayer == null)
                    return;

                // Removing the list also unregisters the listeners, so each is called once for
                // this completion; null entries are skipped.
                List<MediaPlayer.OnCompletionListener> attachments = (List<MediaPlayer.OnCompletionListener>) AudioAttachment.attachmentsByPlayer.remove(mediaPlayer);
                if(attachments != null) {
                    for (MediaPlayer.OnCompletionListener listener : attachments) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onCompletion(mediaPlayer);
                    }
                }
                break;
        }
    }
}
