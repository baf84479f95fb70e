/*
 * Runs the dialog in which the user spends a holding balance on either keys or score.
 * showPurchaseOptions picks the branch, and showTransactionDialog inflates the view. After short
 * delays, fetchRateChart loads the matching rate document from Firestore, and bindTransactionView
 * fills the view and wires the confirm button. On confirm, the key branch writes the new holding
 * and key count inside a Firestore transaction, while the score branch gets a fresh ID token and
 * posts to a cloud function through Volley. The controller is a stateless singleton, so all
 * per-dialog state travels through the dialog, the view and the listener objects.
 */
package app.brabelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.talmelio.bongcrossword.fragments.FragmentProfileView;
import com.talmelio.v2.widget.BrabeliaTransactionView;

import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import game.model.GameStats;

import app.rate.UnitChart;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrabeliaTransactionController {
    /**
     * Carries everything a confirm tap needs, because the shared controller keeps no per-dialog
     * state.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        final BrabeliaTransactionController controller;
        final BrabeliaTransactionView view;
        final AlertDialog dialog;
        final boolean keyAdd;
        final Activity activity;
        final FragmentProfileView.RewardCallback callback;
        ConfirmClickListener(BrabeliaTransactionController controller, AlertDialog dialog, BrabeliaTransactionView view,
                             boolean keyAdd, Activity activity,
                             FragmentProfileView.RewardCallback rewardCallback) {
            this.controller = controller;
            this.dialog = dialog;
            this.view = view;
            this.keyAdd = keyAdd;
            this.activity = activity;
            this.callback = rewardCallback;
        }
        @Override
        public void onClick(View v) {
            // Locks the dialog and masks the view while work is in flight; every failure path
            // below hides the mask and makes the dialog cancelable again so the user can retry.
            dialog.setCancelable(false);
            view.setMaskVisibility(View.VISIBLE);
            if(keyAdd) {
                controller.recordPurchase(activity, dialog, view, callback);
            } else {
                // Needs a signed-in user, since getCurrentUser() is dereferenced directly;
                // getIdToken(true) forces a fresh token rather than a cached one.
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                        .addOnCompleteListener(new AuthTokenListener(this));
            }
        }
        /**
         * Bridges the token task to submitScore, passing the token string as its first argument.
         */
        static class AuthTokenListener implements OnCompleteListener {
            final ConfirmClickListener outer;
            AuthTokenListener(ConfirmClickListener outer) {
                this.outer = outer;
            }
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    outer.controller.submitScore(((GetTokenResult) task.getResult()).getToken(),
                            outer.activity, outer.dialog, outer.view, outer.callback);
                } else {
                    // Same unlock steps as submitScore's error path: the dialog stays open and the
                    // user can tap confirm again.
                    outer.view.setMaskVisibility(View.GONE);
                    outer.dialog.setCancelable(true);
                    Toast.makeText(outer.activity, StringRes.requestFailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Reads ratechart/mhrKey for the key branch or ratechart/mhrScr for the score branch; the
     * activity-scoped listener is removed when the activity stops, so a late result does not touch
     * a stopped screen.
     */
    private void fetchRateChart(final Activity activity, final AlertDialog dialog, final BrabeliaTransactionView view,
                                final int holding, final FragmentProfileView.RewardCallback callback,
                                boolean keyAdd) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("ratechart").document(keyAdd ? "mhrKey" : "mhrScr")
                .get().addOnCompleteListener(activity, new OnCompleteListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Task task) {
                        // The mask is hidden either way; a failed read or a missing document
                        // dismisses the whole dialog, because there is no rate to show.
                        view.setMaskVisibility(View.GONE);
                        if(task.isSuccessful()
                                && ((DocumentSnapshot) task.getResult()).exists()) {
                            bindTransactionView(activity,
                                    ((DocumentSnapshot) task.getResult()).toObject(UnitChart.class),
                                    dialog, view, holding, callback, keyAdd);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(activity, StringRes.requestFailed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    private void bindTransactionView(Activity activity, UnitChart chart, final AlertDialog dialog,
                                     final BrabeliaTransactionView view, int holding,
                                     final FragmentProfileView.RewardCallback callback,
                                     final boolean keyAdd) {
        // Holding and base holding start equal; recordPurchase later stores view.getHolding() as
        // the new balance, so the view's own state carries the result.
        view.setHolding(holding);
        view.setBaseHolding(holding);
        view.setUnitChart(chart);
        view.bindViews();
        // Sizes derive from screen width: at 1080 px, button = 1080 / 3 / 1.618 ≈ 222.5 px,
        // fontSize1 ≈ 74.2 px and fontSize2 ≈ 45.8 px.
        float buttonSize = activity.getResources().getDisplayMetrics().widthPixels / 3.0f / 1.618f;
        float fontSize1 = buttonSize / 3.0f;
        float fontSize2 = fontSize1 / 1.618f;

        CommonUtils cu = CommonUtils.getInstance();

        TextView holdBal = view.findViewById(ViewIds.holdingText);
        String holdStr = cu.localizeInt(holding, activity);
        // The leading newline puts the localized number on its own line inside the formatted text.
        holdStr = "\n" + holdStr;
        holdBal.setText(String.format(activity.getString(StringRes.holdingFormat), holdStr));
        holdBal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize1);
        holdBal.getLayoutParams().height = (int) buttonSize;

        final View confirm = view.findViewById(ViewIds.confirmButton);
        TextView infoView = view.findViewById(ViewIds.rateInfoText);
        String cost = cu.localizeInt(chart.getCost(), activity);
        String unit = cu.localizeInt(chart.getUnit(), activity);
        String unitName = activity.getString(keyAdd ? StringRes.keyUnitName : StringRes.scoreUnitName);
        String message = String.format(activity.getString(
                keyAdd ? StringRes.keyRateFormat : StringRes.scoreRateFormat), cost, unit, unitName);
        // The key branch shows only the rate; the score branch adds a weekly-limit line when
        // computeWeekLimit returns a positive value, and a zero limit shows no line.
        if(keyAdd) {
            infoView.setText(message);
        } else {
            int weekLimit = computeWeekLimit(chart);
            if(weekLimit > 0) {
                String limitStr = cu.localizeInt(weekLimit, activity);
                limitStr = String.format(activity.getString(StringRes.weekLimitFormat), limitStr);
                infoView.setText(message + "\n" + limitStr);
            } else {
                infoView.setText(message);
            }
        }
        // Cost and units both start at a localized zero before any unit is chosen.
        String units = cu.localizeInt(0, activity);
        ((TextView) view.findViewById(ViewIds.costText)).setText(String.format(activity.getString(StringRes.costFormat), units));
        ((TextView) view.findViewById(ViewIds.unitsText)).setText(String.format(activity.getString(StringRes.unitsFormat), units));
        view.findViewById(ViewIds.increaseButton).getLayoutParams().width = (int) buttonSize;
        view.findViewById(ViewIds.increaseButton).getLayoutParams().height = (int) buttonSize;
        view.findViewById(ViewIds.decreaseButton).getLayoutParams().width = (int) buttonSize;
        view.findViewById(ViewIds.decreaseButton).getLayoutParams().height = (int) buttonSize;
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize2);

        // Content is revealed and the mask removed only after every field is bound, so the user
        // never sees unfilled text.
        view.findViewById(ViewIds.transactionContent).setVisibility(View.VISIBLE);
        view.setMaskVisibility(View.GONE);

        // The listener is attached last, so confirm does nothing until the rate chart has loaded.
        confirm.setOnClickListener(new ConfirmClickListener(this, dialog, view,
                keyAdd, activity, callback));
    }
    /**
     * The uid parameter receives the ID token string from AuthTokenListener and is sent as the
     * form field uid alongside the requested units.
     */
    @SuppressWarnings("unchecked")
    private void submitScore(final String uid, final Activity activity, final AlertDialog dialog, final BrabeliaTransactionView view,
                             final FragmentProfileView.RewardCallback callback) {
        // The endpoint name comes from AppSettings and falls back to addScore when unset.
        String api = AppSettings.getInstance().getString(activity, "config.mhr.api.score", "addScore");
        String url = "https://functions.puzzle-app.example/" + api;
        // A new queue is created per call, and both listeners call rq.stop() first so its threads
        // do not outlive this single request.
        RequestQueue rq = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    // The server replies with a status code, or with a JSON object holding "code" and "msg"
                    @Override
                    public void onResponse(String response) {
                        rq.stop();
                        // The reply is compared case-insensitively against fixed codes. Only
                        // "1000" grants the reward, while 3030, 3060 and 3090 each dismiss the
                        // dialog with their own message.
                        if("1000".equalsIgnoreCase(response)) {
                            dialog.dismiss();
                            callback.onRewardGranted();
                            FirebaseAnalytics.getInstance(activity).logEvent("BRABELIA_TRANSACTION_SUCCESS", null);
                        } else if("3030".equalsIgnoreCase(response)) {
                            dialog.dismiss();
                            Toast.makeText(activity, StringRes.responseError3030, Toast.LENGTH_LONG).show();
                        } else if("3060".equalsIgnoreCase(response)) {
                            dialog.dismiss();
                            Toast.makeText(activity, StringRes.responseError3060, Toast.LENGTH_LONG).show();
                        } else if("3090".equalsIgnoreCase(response)) {
                            dialog.dismiss();
                            Toast.makeText(activity, StringRes.responseError3090, Toast.LENGTH_LONG).show();
                        } else {
                            // Any other reply is parsed as JSON. An object with both code and msg
                            // dismisses the dialog and shows the server's msg. Other JSON silently
                            // reopens the dialog, and unparsable text shows requestFailed.
                            try {
                                JSONObject object = new JSONObject(response);
                                if(object.has("code") && object.has("msg")) {
                                    String msg = object.getString("msg");
                                    dialog.dismiss();
                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                } else {
                                    view.setMaskVisibility(View.GONE);
                                    dialog.setCancelable(true);
                                }
                            } catch (Throwable t) {
                                view.setMaskVisibility(View.GONE);
                                dialog.setCancelable(true);
                                Toast.makeText(activity, StringRes.requestFailed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rq.stop();
                Log.d("ANSSUB", "Error:" + error.getMessage());
                view.setMaskVisibility(View.GONE);
                dialog.setCancelable(true);
                Toast.makeText(activity, StringRes.requestFailed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map getHeaders() {
                // Declares the same form encoding that Volley uses for the getParams body.
                Map<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                // Logs the raw body before default parsing; the bytes are decoded with the
                // platform default charset.
                Log.d("ANSSUB", "Resp network:" + new String(response.data));
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map getParams() {
                // Called when the body is built, so the units are read from the view at send time
                // rather than at click time.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("units", String.valueOf(view.getRequestedUnits()));
                return params;
            }
        };
        // A 10-second timeout with zero retries means Volley never resends this POST after a
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        rq.add(request);
    }
    /**
     * Key branch: adds the chosen keys to the stored count and stores the view's holding as the
     * new balance.
     */
    private void recordPurchase(final Context context, final AlertDialog dialog,
                                final BrabeliaTransactionView view,
                                final FragmentProfileView.RewardCallback callback) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The month and week document keys are derived from yesterday's key, not today's.
        final int dateint = PuzzleKeys.yesterdayKeyInt();
        String month = CommonUtils.monthLabel(dateint);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        final String uid = auth.getCurrentUser().getUid();

        // These events are logged before the transaction runs, so they count attempts whatever the
        // outcome.
        if(view.getKeys() > 0) {
            FirebaseAnalytics.getInstance(context).logEvent("BRABELIA_TRANSACTION_KEY", null);
        }
        if(view.getScore() > 0) {
            FirebaseAnalytics.getInstance(context).logEvent("BRABELIA_TRANSACTION_SCORE", null);
        }
        final DocumentReference user = db.collection(PrefKeys.getInstance().accountsKey()).document(auth.getUid());
        final DocumentReference stats = user.collection("stats").document("gamestats");
        final DocumentReference account = db.collection(PrefKeys.getInstance().accountsKey()).document(auth.getUid());
        final DocumentReference monthFile = db.collection(PrefKeys.getInstance().accountsKey()).document(uid)
                .collection("monthstats").document(month);
        final String week = PuzzleKeys.weekKey(dateint);
        final DocumentReference weekFile = db.collection(PrefKeys.getInstance().accountsKey()).document(uid)
                .collection("weekstats").document(week);
        // Firestore may run apply more than once on contention, so it reads and writes only
        // through the transaction. Example: stored mk 4 and view keys 3 give mk 7, and merge keeps
        // the other stats fields. If the stats document does not exist, nothing is written and the
        // task still succeeds.
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(stats);
                if(snapshot.exists()) {
                    GameStats gameStats = snapshot.toObject(GameStats.class);
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("mhr", view.getHolding());
                    map.put("mk", view.getKeys() + gameStats.getMk());
                    transaction.set(stats, map, SetOptions.merge());
                }
                return null;
            }
        }).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Success dismisses the dialog and fires the reward callback; failure reopens it
                // for a retry and logs a failure event.
                if(task.isSuccessful()) {
                    dialog.dismiss();
                    callback.onRewardGranted();
                    FirebaseAnalytics.getInstance(context).logEvent("BRABELIA_TRANSACTION_SUCCESS", null);
                } else {
                    view.setMaskVisibility(View.GONE);
                    dialog.setCancelable(true);
                    Toast.makeText(context, StringRes.requestFailed, Toast.LENGTH_LONG).show();
                    FirebaseAnalytics.getInstance(context).logEvent("BRABELIA_TRANSACTION_FAIL", null);
                }
            }
        });
    }
    /**
     * Uses new Handler() on the calling thread's looper, so it must run on the main thread. The
     * mask appears after 100 ms and the rate fetch starts after 500 ms, both posted without
     * cancellation.
     */
    private void showTransactionDialog(final Activity activity, final int holding,
                                       final boolean keyAdd, final FragmentProfileView.RewardCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final BrabeliaTransactionView view = (BrabeliaTransactionView) LayoutInflater.from(activity)
                .inflate(LayoutIds.brabeliaTransaction, null);
        view.setKeyAdd(keyAdd);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setMaskVisibility(View.VISIBLE);
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRateChart(activity, dialog, view, holding, callback, keyAdd);
            }
        }, 500);
    }
    /**
     * Public entry point: item 0 opens the key dialog and item 1 the score dialog.
     */
    public void showPurchaseOptions(final Activity activity, final int holding,
                                    final FragmentProfileView.RewardCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] options = new String[]{
                activity.getString(StringRes.keyOption),
                activity.getString(StringRes.scoreOption)
        };
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTransactionDialog(activity, holding, which == 0, callback);
            }
        });
        builder.create().show();
    }
    /**
     * Each weekLimitEx entry is "weekKey,limit" and overrides the default limit for that week; a
     * later duplicate key wins. For example, an entry "K,50" returns 50 when today's week key is
     * K, and otherwise getWeekLimit() is returned. A null chart gives 0, and a malformed entry
     * throws out of the loop.
     */
    private int computeWeekLimit(UnitChart rate) {
        if(rate != null) {
            String ws = PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt());
            Map<String, Integer> wl = new HashMap<>();
            for(String w: rate.getWeekLimitEx()) {
                wl.put(w.split(",")[0], Integer.parseInt(w.split(",")[1]));
            }
            if(wl.containsKey(ws)) {
                return wl.get(ws);
            } else {
                return rate.getWeekLimit();
            }
        } else {
            return 0;
        }
    }
    /**
     * Eagerly built single instance; the private constructor blocks other instances.
     */
    private static final BrabeliaTransactionController instance = new BrabeliaTransactionController();
    public static BrabeliaTransactionController getInstance() {
        return instance;
    }
    private BrabeliaTransactionController() {}
}
