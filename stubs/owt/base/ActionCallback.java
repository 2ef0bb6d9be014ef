// Stands in for Open WebRTC Toolkit's owt.base.ActionCallback.
package owt.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(OwtError error);
}
