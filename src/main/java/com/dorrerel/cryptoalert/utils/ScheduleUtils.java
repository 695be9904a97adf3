/*
 * Registers and cancels the periodic JobScheduler job that runs JobUpdateOrderService, and keeps
 * it across reboots.
 */
package com.dorrerel.cryptoalert.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.dorrerel.cryptoalert.schedule.JobUpdateOrderService;

public class ScheduleUtils {
    /**
     * A fixed job id means a new call to scheduleJob replaces the existing job instead of adding a
     * second one.
     */
    private static final int UPDATE_ORDERS_JOB_ID = 1;

    // Schedule the service periodically; interval is in seconds
    public static int scheduleJob(Context context, Long interval) {
        ComponentName serviceComponent = new ComponentName(context, JobUpdateOrderService.class);
        JobInfo.Builder builder = new JobInfo.Builder(UPDATE_ORDERS_JOB_ID, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require internet
        // A persisted job survives a reboot, but building it needs the RECEIVE_BOOT_COMPLETED
        // permission, or build() throws.
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        // For example, an interval of 60 becomes 60000 ms. The interval must be non-null, and the
        // system raises periods below its minimum up to that minimum.
        builder.setPeriodic(interval * 1000L);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // The result is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE; -1 means the scheduler
            // service was unavailable.
            return jobScheduler.schedule(builder.build());
        }
        return -1;
    }

    public static void cancelAllJobs(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Cancels every job of this app, not only the order-update job.
            jobScheduler.cancelAll();
        }
    }
}
