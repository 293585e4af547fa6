/*
 * Runs the same scan cycle as BackgroundBeaconService, but through JobScheduler: each job is one
 * Scan. When that Scan's scan time ends, the job is marked finished and the next job is scheduled
 * with the scan interval as its minimum latency. All scheduling uses the fixed NBSDK_JOB_ID_BEACON
 * ID, so scheduling again replaces any pending job and stopJob cancels the chain.
 */
package jp.co.pelvedex.baassdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * バックグラウンドのビーコンスキャン (Android 8.0 以上、JobScheduler で起動)
 * 1回のジョブでスキャン時間だけスキャンし、スキャン間隔後に次のジョブを予約する。
 */
public class BackgroundBeaconService2 extends JobService {

    /**
     * The running scan of the current job, or null between jobs.
     */
    private BackgroundBeaconService.Scan mScan = null;

    /**
     * Clears the landmark cache shared with BackgroundBeaconService.
     */
    static void clearCache() {
        BackgroundBeaconService.clearCheckedLandmark();
    }

    static void startJob(Context context) {
        // A latency of 0 lets the first job run as soon as the system allows.
        schedule(context, 0);
    }

    static void stopJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling by the fixed ID removes the pending job, so the chain of scans ends.
        scheduler.cancel(NswBaaSManager.NBSDK_JOB_ID_BEACON);
    }

    private static void schedule(Context context, long latency) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Reusing one job ID means a new schedule call replaces the existing job instead of adding
        // a second one.
        JobInfo job = new JobInfo.Builder(NswBaaSManager.NBSDK_JOB_ID_BEACON,
                new ComponentName(context, BackgroundBeaconService2.class))
                .setMinimumLatency(latency)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        mScan = new BackgroundBeaconService.Scan(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                mScan = null;
                // The job is reported done with no reschedule request; the next scan comes only
                // from the schedule call below.
                jobFinished(params, false);
                int interval = NswBaaSManager.getInstanse(getApplicationContext()).getPrefsController()
                        .getInt(NswBaaSManager.NBSDK_PREF_BG_BEACON_SCAN_INTERVAL, 0);
                schedule(getApplicationContext(), interval);
            }
        });
        mScan.start();
        // true tells the system the work goes on after this method returns, until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mScan != null) {
            // stop cancels the scan timer, so the finish callback, and with it the next schedule
            // call, does not run.
            mScan.stop();
            mScan = null;
        }
        // true asks the system to reschedule the stopped job.
        return true;
    }
}
