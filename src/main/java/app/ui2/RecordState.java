/*
 * Lists four states: ready to record, recording, ready to play and playing.
 */
package app.ui2;

public enum RecordState {

    READY_TO_RECORD, RECORDING, READY_TO_PLAY, PLAYING;
}
