/*
 * Reads process information for the running app from the system ActivityManager. listAppProcesses
 * keeps only the running processes that share the app's uid and turns each into a ProcessDetails,
 * flagging as default the one whose name equals the application's declared process name.
 * getCurrentProcess searches that list for Process.myPid(). If the pid is not found, it builds a
 * fallback record named by getCurrentProcessName. The class holds no state and exposes one shared
 * instance.
 */
package app.session;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.ProcessUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessInfoReader {

    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    public static final ProcessInfoReader instance = new ProcessInfoReader();

    public final List<ProcessDetails> listAppProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String appProcessName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;

        // If the service lookup returns null or some other type, processes stays null and the
        // method returns an empty list.
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        if (activityManager != null) {
             processes = activityManager.getRunningAppProcesses();
        }
        // A null process list becomes an empty list, and null entries are dropped, so the loops
        // below read fields without checks.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = CollectionsKt.filterNotNull(processes == null ? CollectionsKt.emptyList() : processes);
        ArrayList<ActivityManager.RunningAppProcessInfo> appProcesses = new ArrayList<>();

        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            // Only processes running under this app's uid are kept; every other process on the
            // device is skipped.
            if (process.uid == uid) {
                appProcesses.add(process);
            }
        }
        // Sized to the matched count because exactly one ProcessDetails is added per matched
        // process.
        ArrayList<ProcessDetails> details = new ArrayList<>(appProcesses.size());

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
            String processName = runningAppProcessInfo.processName;
            Intrinsics.checkNotNullExpressionValue(processName, "runningAppProcessInfo.processName");
            // The default flag is true only on an exact name match. For example, "com.x:worker"
            // against the app's "com.x" gives false.
            details.add(createDetails(processName, runningAppProcessInfo.pid, runningAppProcessInfo.importance, Intrinsics.areEqual(runningAppProcessInfo.processName, appProcessName)));
        }
        return details;
    }

    public final ProcessDetails getCurrentProcess(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int pid = Process.myPid();
        // Linear scan that stops at the first entry whose pid equals this process's pid.
        Iterator<ProcessDetails> it = listAppProcesses(context).iterator();
        ProcessDetails processDetails;
        while (true) {
            if (!it.hasNext()) {
                processDetails = null;
                break;
            }
            processDetails = it.next();
            if (processDetails.getPid() == pid) {
                break;
            }
        }
        if (processDetails == null) {
            // Fallback when the pid is absent, for example when no ActivityManager was available.
            // Importance is set to 0 and the default flag to false whatever the real process is.
            processDetails = createDetails(getCurrentProcessName(), pid, 0, false);
        }
        return processDetails;
    }

    /**
     * Tries the newest platform API first: API 33+ uses Process.myProcessName. API 28+ uses
     * Application.getProcessName and falls through to ProcessUtils.getMyProcessName() on null. Returns an empty string
     * when nothing yields a name.
     */
    public final String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= 33) {
             String currentProcessName = Process.myProcessName();
             // On API 33+ a null name throws here instead of falling through to ProcessUtils.
             Intrinsics.checkNotNullExpressionValue(currentProcessName, "myProcessName()");
            return currentProcessName;
        } else if (Build.VERSION.SDK_INT >= 28) {
             String processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }
        // Reached below API 28, or on API 28–32 when Application.getProcessName returned null.
        String processName = ProcessUtils.getMyProcessName();
        if (processName != null) {
            return processName;
        }
        return "";
    }

    private final ProcessDetails createDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        return new ProcessDetails(processName, pid, importance, isDefaultProcess);
    }

    private ProcessInfoReader() {}

}
