/*
 * Delivers a loaded TypefaceResult to one DispatchWrapper when kind is 0, or to every callback
 * queued under a String key in FontLoader.pendingCallbacks for any other kind. accept casts its
 * argument and hands it to dispatch, which picks the target from the kind and key given at
 * construction.
 */
package app.tasks2;

import app.messaging.DispatchWrapper;

import callbacks.ResultCallback;

import collections.LookupMap;

import java.util.ArrayList;

public final class CallbackNotifier implements ResultCallback {

    public CallbackNotifier(Object owner, int kind) {
        this.kind = kind;
        key = owner;
    }

    /**
     * Both branches cast result to TypefaceResult, so an argument of any other type throws
     * ClassCastException.
     */
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                TypefaceResult sapTypeface = (TypefaceResult)result;
                dispatch(sapTypeface);

                return;
            }

            default: {
                TypefaceResult fontTypeface = (TypefaceResult)result;
                dispatch(fontTypeface);

                return;
            }
        }
    }

    public final void dispatch(TypefaceResult typeface) {
        TypefaceResult result = typeface ;
        switch (kind) {
            case 0: {
                DispatchWrapper dispatchWrapper = (DispatchWrapper)key;
                dispatchWrapper.notifyResult(result);

                return;
            }

            default: {
                LookupMap map;
                ArrayList entry;
                int index;
                Object lock = FontLoader.lock;


                // The list for key is read and removed while holding FontLoader.lock, so each
                // queued list is claimed by a single notifier. A key with no list returns without
                // notifying anyone.
                synchronized (lock) {


                    map = FontLoader.pendingCallbacks;
                    entry  = (ArrayList)map.get((String) key);


                    index = 0;
                    if( entry == null) {
                        return;
                    }

                    map.remove((String) this.key);
                }
                // The callbacks run after the lock is released, so a callback that takes
                // FontLoader.lock again is not running inside the synchronized block.
                for(; index< entry.size(); ++index ) {
                    ((ResultCallback) entry.get(index)).accept(typeface);


                }

                return;
            }
        }
    }

    public final Object key;
    public final int kind;
}
