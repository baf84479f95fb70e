/*
 * Immutable value describing one running process by name, pid, importance and whether it is the
 * default process. equals, hashCode and toString all use the same four fields, so two instances
 * built from the same values compare equal and hash alike. Instances are produced by
 * ProcessInfoReader.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessDetails {

    private final String processName;
    private final int    pid;
    private final int    importance;
    private final boolean isDefaultProcess;

    public ProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        // A null name throws here, which lets hashCode call processName.hashCode() with no null
        // check.
        Intrinsics.checkNotNullParameter(processName, "processName");
        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.isDefaultProcess = isDefaultProcess;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final int getPid() {
        return this.pid;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final boolean isDefaultProcess() {
        return this.isDefaultProcess;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProcessDetails)) {
            return false;
        }
        ProcessDetails processDetails = (ProcessDetails) obj;
        // All four fields must match. A difference in importance alone, say 100 against 200, makes
        // two records with the same name and pid unequal.
        if (!(Intrinsics.areEqual(this.processName, processDetails.processName)) || this.pid != processDetails.pid || this.importance != processDetails.importance || this.isDefaultProcess != processDetails.isDefaultProcess) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Example: name "a" (hash 97), pid 10, importance 100, default true gives
        // ((97*31+10)*31+100)*31+1 = 2902498.
        return ((((this.processName.hashCode() * 31 + this.pid) * 31 + this.importance) * 31) + (this.isDefaultProcess ? 1 : 0));
    }

    public String toString() {
        return "ProcessDetails(processName=" + this.processName + ", pid=" + this.pid + ", importance=" + this.importance + ", isDefaultProcess=" + this.isDefaultProcess + ')';
    }

}
