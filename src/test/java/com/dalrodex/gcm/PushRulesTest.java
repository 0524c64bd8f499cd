package com.dalrodex.gcm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgReporisotry;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /* waits for the push manager's registration thread, if one runs */
    static void joinRegistration() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("PushRegistration".equals(thread.getName())) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void registerErrorTimeKeepsLastDisplayedDate() {
        IPushMsgReporisotry repo = new FileSystemPushMsgRepo(RuntimeEnvironment.getApplication());
        repo.setLastDisplayedMsgDate(1000L);
        repo.setLastRegisterGCMErrorTime(2000L);
        assertEquals(1000L, repo.getLastDisplayedMsgDate());
        assertEquals(2000L, repo.getLastRegisterGCMErrorTime());
    }

    @Test
    public void recentRegistrationFailureSkipsRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceProvider.init(app);
        IPushMsgReporisotry repo = ServiceProvider.getInstance(IPushMsgReporisotry.class);
        IPushManager pushManager = ServiceProvider.getInstance(IPushManager.class);

        repo.setLastRegisterGCMErrorTime(System.currentTimeMillis() - 10 * 60 * 1000L);
        pushManager.onStartup();
        joinRegistration();
        assertEquals(0, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());

        // a failure two hours ago no longer holds the registration back
        repo.setLastRegisterGCMErrorTime(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        pushManager.onStartup();
        joinRegistration();
        assertEquals(1, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());
    }
}
