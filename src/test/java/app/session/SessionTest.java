/*
 * Checks that the process reader's view of the running process matches Android's: the pid equals
 * Process.myPid, the name equals the application info's process name, and it counts as the default
 * process.
 */
package app.session;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process and session facts that session events carry. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void currentProcessIsTheAppsDefaultProcess() {
        Context context = RuntimeEnvironment.getApplication();
        ProcessDetails current = ProcessInfoReader.instance.getCurrentProcess(context);
        assertEquals(Process.myPid(), current.getPid());
        assertEquals(context.getApplicationInfo().processName, current.getProcessName());
        assertTrue(current.isDefaultProcess());
    }
}
