package app.session;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Process;
import android.util.Base64;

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

    @Test
    public void storageKeysNameTheProcess() {
        String name = Base64.encodeToString(ProcessInfoReader.instance.getCurrentProcessName().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals("firebase_session_" + name + "_data", SessionKeys.instance.getSessionDataKey());
        assertEquals("firebase_session_" + name + "_settings", SessionKeys.instance.getSessionSettingsKey());
    }

    @Test
    public void eventsAreEqualOnlyWithEqualParts() {
        ProcessDetails process = new ProcessDetails("app", 7, 100, true);
        SessionData data = new SessionData(new SessionDetails("s2", "s1", 1, 5L), process);
        ApplicationInfo app = new ApplicationInfo("app-id", "1.0");
        SessionEvent event = new SessionEvent(EventType.SESSION_START, data, app);
        SessionEvent same = new SessionEvent(EventType.SESSION_START, new SessionData(new SessionDetails("s2", "s1", 1, 5L), new ProcessDetails("app", 7, 100, true)), new ApplicationInfo("app-id", "1.0"));
        assertEquals(event, same);
        assertEquals(event.hashCode(), same.hashCode());
        assertNotEquals(event, new SessionEvent(EventType.EVENT_TYPE_UNKNOWN, data, app));
        assertNotEquals(event, new SessionEvent(EventType.SESSION_START, new SessionData(new SessionDetails("s2", "s1", 2, 5L), process), app));
        assertNotEquals(event, new SessionEvent(EventType.SESSION_START, data, new ApplicationInfo("app-id", "1.1")));
        assertNotEquals(process, new ProcessDetails("app", 7, 100, false));
    }
}
