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

/**
 * Stateless helper; use the shared instance.
 */
public final class ProcessInfoReader {

    public static final ProcessInfoReader instance = new ProcessInfoReader();

    /**
     * Returns one entry per running process that has this app's uid. The result is empty when the
     * activity service is missing or reports no processes. Each entry is marked default when its
     * name equals the application's main process name.
     */
    public final List listAppProcesses(Context context) {
        Object systemService;
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String appProcessName = context.getApplicationInfo().processName;
        Object systemService2 = context.getSystemService("activity"); List<ActivityManager.RunningAppProcessInfo> instanceofActivityManagerResult = null;

        // Any other service type is treated as absent, the same as null.
        if (systemService2 instanceof ActivityManager) {
            systemService = systemService2;
        } else {
            systemService = null;
        }
        ActivityManager activityManager = (ActivityManager) systemService;
        if (activityManager != null) {
             instanceofActivityManagerResult = activityManager.getRunningAppProcesses();
        }
        // getRunningAppProcesses can return null, so null is replaced before iterating.
        List collectionEmpty = (instanceofActivityManagerResult == null ? CollectionsKt.emptyList() : instanceofActivityManagerResult);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = (List<ActivityManager.RunningAppProcessInfo>) CollectionsKt.filterNotNull(collectionEmpty);
        ArrayList arrayList = new ArrayList();

        for (Object next : runningAppProcesses) {
            // The uid filter drops other apps' processes.
            if (((ActivityManager.RunningAppProcessInfo) next).uid == uid) {
                arrayList.add(next);
            }
        }
        ArrayList<ActivityManager.RunningAppProcessInfo> arrayList2 = arrayList;
        int sizeOrDefault = CollectionsKt.collectionSizeOrDefault(arrayList, 10);
        ArrayList arrayList3 = new ArrayList(sizeOrDefault);

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : arrayList2) {
            String processName = runningAppProcessInfo.processName;
            Intrinsics.checkNotNullExpressionValue(processName, "runningAppProcessInfo.processName");
            arrayList3.add(createDetails(processName, runningAppProcessInfo.pid, runningAppProcessInfo.importance, Intrinsics.areEqual(runningAppProcessInfo.processName, appProcessName)));
        }
        return arrayList3;
    }

    /**
     * Looks up this process by pid. When the list has no match, it builds an entry from
     * getCurrentProcessName with importance 0 and isDefaultProcess false.
     */
    public final ProcessDetails getCurrentProcess(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int pid = Process.myPid();
        Iterator it = listAppProcesses(context).iterator();
        Object next;
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((ProcessDetails) next).getPid() == pid) {
                break;
            }
        }
        ProcessDetails processDetails = (ProcessDetails) next;
        if (processDetails == null) {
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
             Intrinsics.checkNotNullExpressionValue(currentProcessName, "myProcessName()");
            return currentProcessName;
        } else if (Build.VERSION.SDK_INT >= 28) {
             String processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }
        String processName2 = ProcessUtils.getMyProcessName();
        if (processName2 != null) {
            return processName2;
        }
        return "";
    }

    private final ProcessDetails createDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        return new ProcessDetails(processName, pid, importance, isDefaultProcess);
    }

    private ProcessInfoReader() {}

}
