package binder;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The messaging service's binder seen as a Messenger. A binder of any other interface is refused
 * with RemoteException.
 */
public final class MessengerProxy {

    public final Messenger messenger;

    public MessengerProxy(IBinder binder) throws RemoteException {
        if (!"android.os.IMessenger".equals(binder.getInterfaceDescriptor())) {
            throw new RemoteException();
        }
        this.messenger = new Messenger(binder);
    }

    public final void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
