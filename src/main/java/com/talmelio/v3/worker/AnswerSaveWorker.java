/*
 * Posts one stored answer, read from the work input data, to the server as a form request and
 * blocks the worker thread until the reply arrives. The RequestFuture serves as both success and
 * error listener, so get() either returns the body or throws. Only a body equal to "1", ignoring
 * case, yields success; every other outcome ends as failure, which WorkManager does not retry.
 */
package com.talmelio.v3.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Worker which is responsible for sending stored answer updates to server.
 * It fails if there is a network error or the server does not confirm the save.
 */
public class AnswerSaveWorker extends Worker {

    final String url = "https://answers.example/saveAnswer";

    public AnswerSaveWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        RequestFuture<String> future = RequestFuture.newFuture();
        // Input keys dayId, uid, dataKey, dataValue and jtype must be set by whoever enqueues this
        // work; getString returns null for a missing key.
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dayId", getInputData().getString("dayId"));
                params.put("uid", getInputData().getString("uid"));
                params.put("dataKey", getInputData().getString("dataKey"));
                params.put("dataValue", getInputData().getString("dataValue"));
                params.put("jtype", getInputData().getString("jtype"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // One 10-second attempt with no retries, matching the 10-second wait on the future below.
        stringRequest
                .setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

        try {
            String resp = future.get(10000, TimeUnit.MILLISECONDS);
            Log.d("ANSSUB", "Resp:"+resp);
            // For example, body "1" succeeds, while "0" or an empty body falls through to failure.
            if ("1".equalsIgnoreCase(resp)) {
                return Result.success();
            }
            Log.d("ANSSUB", "Resp fail block:"+resp);
            return Result.failure();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ANSSUB", "Err:"+e.getMessage());
            return Result.failure();
        } finally {
            // Each run builds its own queue, so stopping it here ends its dispatcher threads on
            // every path.
            queue.stop();
        }
    }
}
