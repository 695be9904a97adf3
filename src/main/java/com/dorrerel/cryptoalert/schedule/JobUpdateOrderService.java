/*
 * Runs an UpdateOrderTask as a JobScheduler job. onStartJob starts the task and returns true,
 * telling the system that work continues off the main thread, and the task's onPostExecute later
 * calls jobFinished without asking for a reschedule. If the system stops the job first, onStopJob
 * cancels the task and returns true so the job is scheduled again.
 */
package com.dorrerel.cryptoalert.schedule;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.dorrerel.cryptoalert.task.UpdateOrderTask;

public class JobUpdateOrderService extends JobService {
    /**
     * Kept as a field so onStopJob can cancel the running task.
     */
    UpdateOrderTask updateOrderTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("binance", "Job start!");
        try {
            updateOrderTask = new UpdateOrderTask() {
                @Override
                public void onPostExecute(String s) {
                    super.onPostExecute(s);

                    jobFinished(params, false);
                }
            };
            updateOrderTask.execute();
        } catch (Exception e) {
            Log.e("binance", "JobSchedule error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("binance", "Job stop!");
        if (updateOrderTask != null) {
            Log.d("binance", "Task still be there!");
            updateOrderTask.cancel(true);
        }
        return true;
    }
}
