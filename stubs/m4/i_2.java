// Stands in for Firebase's FirebaseOptions (shrunk to m4.i_2): the seven values the app passes when it
// sets push up. No Google server is reached here, so none of them is kept.
package m4;

public final class i_2 {
    public i_2(String applicationId, String apiKey, String databaseUrl, String gaTrackingId, String gcmSenderId, String storageBucket, String projectId) {
    }
}
