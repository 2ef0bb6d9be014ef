// Stands in for WorkManager's Logger as shrunk in the foreground-service code (app.text.n_2): a() is
// Logger.get(); the same logger as u0.n_2.
package app.text;

public class n_2 extends u0.n_2 {
    private static final n_2 instance = new n_2();

    public static n_2 a() {
        return instance;
    }
}
