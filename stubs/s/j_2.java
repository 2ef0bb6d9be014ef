// Stands in for a shrunk lifecycle callback (start, resume, stop of the view or screen it is
// attached to). GallaLio implements it; nothing calls it here.
package s;

public interface j_2 {
    void onStart();

    void onResume();

    void onStop();
}
