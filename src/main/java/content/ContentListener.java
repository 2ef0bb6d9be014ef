package content;

import model.RoomData;

/**
 * Told when the data of a call room has been loaded again.
 */
public interface ContentListener {
    void onRoomUpdated(RoomData roomData);
}
