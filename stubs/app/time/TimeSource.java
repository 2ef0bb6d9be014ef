// Stands in for Google datatransport's Clock.
package app.time;

public interface TimeSource {
    long getTime();
}
