// Stands in for the analytics tracker (Google Analytics' Tracker) that LocationPushManager keeps a
// field of. Nothing calls a member of it, so it has none.
package app.tracking;

public class Tracker {
}
