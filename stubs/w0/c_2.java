// Stands in for a WorkManager class the shrinker named w0.c_2: d its log tag, c the handler whose
// g0() the BackgroundTask of kind 8 runs after logging.
package w0;

public class c_2 {
    public interface Handler {
        void g0();
    }

    public static int d;
    public final Handler c;

    public c_2(Handler handler) {
        this.c = handler;
    }
}
