/*
 * Sets the expedited flag on a JobInfo.Builder before the job is built.
 */
package app.connection;

import android.app.job.JobInfo;

public abstract class JobInfoHelper {
    public static void markExpedited(JobInfo.Builder builder){
        builder.setExpedited(true);
    }
}
