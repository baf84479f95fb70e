/*
 * Validates a user with the server once the device has network. enqueue() starts the talk service
 * with the token and names as intent extras, then schedules a one-time job carrying the same
 * values as input data under the same keys. When the job runs, doWork() reads them back and
 * validateUser() posts them and waits; any reply within the wait counts as success, is timestamped
 * in app settings and logged to analytics, while errors and timeouts are logged and end as
 * failure.
 */
package com.talmelio.v3.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.services.TalkService;

import app.res.ids.StringRes;
import app.puzzle.util.AppSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * A worker which validates the user with the server
 * once a network connection is available.
 */
public class TalkWorker extends Worker {
    public TalkWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Keys here must match those written by enqueue(); a missing key yields null.
        final Data inputData = getInputData();

        final String token = inputData.getString("com.talmelio.services.extra.EXTRA_PARAM_TOKEN");
        final String firstName = inputData.getString("com.talmelio.services.extra.EXTRA_PARAM_FNAME");
        final String lastName = inputData.getString("com.talmelio.services.extra.EXTRA_PARAM_LNAME");

        return validateUser(token, firstName, lastName);
    }

    /**
     * Blocks the worker thread on the future, which Volley completes as both response and error
     * listener.
     */
    private Result validateUser(final String token, final String firstName, final String lastName) {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = "https://users.example/uservalidation.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, future, future){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same token fills both ojwt and ofcm.
                params.put("ojwt", token);
                params.put("ofcm", token);
                params.put("bfname", firstName);
                params.put("blname", lastName);
                return params;
            }
        };
        queue.add(stringRequest);
        try {
            // Waits at most 3 seconds; the body is not examined, so any reply counts as validated,
            // and a timeout or error response throws into the catch.
            String response = future.get(3000, TimeUnit.MILLISECONDS);
            recordValidationTime();
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("SUCCESS_USER_VALIDATION", null);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("ERR_USER_VALIDATION", null);
            return Result.failure();
        } finally {
            // Stopping the per-call queue ends its dispatcher threads whether validation succeeded
            // or not.
            queue.stop();
        }
    }

    private void recordValidationTime() {
        // Stores the current epoch milliseconds under the key named by a string resource,
        // overwriting any earlier validation time.
        AppSettings.getInstance().putLong(getApplicationContext(), getApplicationContext().getString(StringRes.user_validation_time), System.currentTimeMillis());
    }

    /**
     * Starts the talk service and triggers a worker to validate login of the user
     *
     * @param token
     * @param firstName
     * @param lastName
     */
    public static void enqueue(Context context, String token, String firstName, String lastName) {

        // Start the talk service with the user details
        Intent intent = new Intent(context, TalkService.class);
        intent.putExtra("com.talmelio.services.extra.EXTRA_PARAM_TOKEN", token);
        intent.putExtra("com.talmelio.services.extra.EXTRA_PARAM_FNAME", firstName);
        intent.putExtra("com.talmelio.services.extra.EXTRA_PARAM_LNAME", lastName);
        // The service receives the same three extras the worker's input data carries below.
        context.startService(intent);

        // Create a Constraints object that defines when the task should run
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // These keys are what doWork() reads, so changing one side alone leaves the worker with
        // null values.
        Data input = new Data.Builder()
                .putString("com.talmelio.services.extra.EXTRA_PARAM_TOKEN", token)
                .putString("com.talmelio.services.extra.EXTRA_PARAM_FNAME", firstName)
                .putString("com.talmelio.services.extra.EXTRA_PARAM_LNAME", lastName)
                .build();

        // ...then create a OneTimeWorkRequest that uses those constraints
        OneTimeWorkRequest talk =
                new OneTimeWorkRequest.Builder(TalkWorker.class)
                        .setInputData(input)
                        .setConstraints(constraints)
                        .build();
        // WorkManager holds the job until a connected network is available, then runs doWork() on
        // a background thread.
        WorkManager.getInstance(context).enqueue(talk);
    }
}
