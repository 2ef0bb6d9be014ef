// Stands in for Play core's OnCompleteListener.
package listeners;

import tasks.RoomData;

public interface CompletionListener {
    void onComplete(RoomData task);
}
