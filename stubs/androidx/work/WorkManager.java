// Stand-in for androidx.work.WorkManager: runs each enqueued request's Worker.doWork with its
// input data on a background thread (once the network is up, if its constraints ask for it) and
// reports ENQUEUED, RUNNING, then SUCCEEDED or FAILED through LiveData<WorkInfo>.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work is kept only in memory and run on two daemon threads, so it is lost when the process dies,
 * unlike WorkManager, which stores it and runs it again after a restart.
 */
public final class WorkManager {
    private static WorkManager sInstance;
    private final Context mContext;
    private final HashMap<UUID, MutableLiveData<WorkInfo>> mInfos = new HashMap<>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });

    private WorkManager(Context context) {
        mContext = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        // A different application context makes a new instance here, dropping the earlier
        // LiveData; the library keeps one instance per process.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) sInstance = new WorkManager(context.getApplicationContext());
        return sInstance;
    }

    public void enqueue(final WorkRequest request) {
        final MutableLiveData<WorkInfo> info = info(request.getId());
        info.postValue(new WorkInfo(WorkInfo.State.ENQUEUED, Data.EMPTY));
        final ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (request.mConstraints.mRequiredNetworkType == NetworkType.NOT_REQUIRED || net != null && net.isConnected()) {
            mExecutor.execute(() -> run(request, info));
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                cm.unregisterNetworkCallback(this);
                mExecutor.execute(() -> run(request, info));
            }
        });
    }

    public LiveData<WorkInfo> getWorkInfoByIdLiveData(UUID id) {
        return info(id);
    }

    private synchronized MutableLiveData<WorkInfo> info(UUID id) {
        MutableLiveData<WorkInfo> info = mInfos.get(id);
        if (info == null) mInfos.put(id, info = new MutableLiveData<>());
        return info;
    }

    private void run(WorkRequest request, MutableLiveData<WorkInfo> info) {
        info.postValue(new WorkInfo(WorkInfo.State.RUNNING, Data.EMPTY));
        ListenableWorker.Result result;
        try {
            Worker worker = (Worker) request.mWorkerClass.getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters(request.mInput));
            result = worker.doWork();
        } catch (Exception e) {
            Log.e("WorkManager", "Work " + request.getId() + " failed", e);
            result = ListenableWorker.Result.failure();
        }
        info.postValue(new WorkInfo(result.mSuccess ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED, result.mOutputData));
    }
}
