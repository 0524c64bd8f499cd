/*
 * Tests three rules of the push message repository and push manager: separate stored times, the
 * history file's open and release, and skipping registration after a recent failure.
 * joinRegistration is shared with PushGameStartTest and waits on any live thread named
 * PushRegistration. In the open and release test, a holder thread opens the history twice before
 * releasing both. The test thread then opens it and expects all three stored ids.
 */
package com.dalrodex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /* waits for the push manager's registration thread, if one runs */
    static void joinRegistration() throws InterruptedException {
        // Scans every live thread by name; each join is capped at 20 seconds, and with no such
        // thread the method returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("PushRegistration".equals(thread.getName())) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void registerErrorTimeKeepsLastDisplayedDate() {
        // Both times live in the same repository; the check is that writing the error time leaves
        // the display date at 1000.
        IPushMsgRepository repo = new FileSystemPushMsgRepo(RuntimeEnvironment.getApplication());
        repo.setLastDisplayedMsgDate(1000L);
        repo.setLastRegisterGCMErrorTime(2000L);
        assertEquals(1000L, repo.getLastDisplayedMsgDate());
        assertEquals(2000L, repo.getLastRegisterGCMErrorTime());
    }

    @Test
    public void aFailedOpenLetsOthersInAndTheHolderMayOpenAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final IPushMsgRepository repo = new FileSystemPushMsgRepo(app);
        // msg_data under the files dir is the history path; making it a directory makes open fail
        // with IOException.
        File history = new File(app.getFilesDir(), "msg_data");
        assertTrue(history.mkdirs());
        try {
            repo.open();
            fail("a folder is no history file");
        } catch (IOException expected) {
            // Deleting the folder lets later opens create a real file; the test expects the failed
            // open to leave no hold that keeps the opens below out.
            assertTrue(history.delete());
        }

        Thread holder = new Thread() {
            @Override
            public void run() {
                try {
                    // outer is still held when inner opens on the same thread, so the holding
                    // thread must be able to open again; "b" goes in through inner before outer
                    // stores "c".
                    IPushMsgRepository.IHistoryModifier outer = repo.open();
                    outer.storeId("a");
                    IPushMsgRepository.IHistoryModifier inner = repo.open();
                    inner.storeId("b");
                    inner.release();
                    outer.storeId("c");
                    outer.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // A daemon thread, so a holder stuck in open cannot keep the JVM alive; join waits at most
        // 10 seconds, and isAlive then tells whether it finished.
        holder.setDaemon(true);
        holder.start();
        holder.join(10000);
        assertFalse(holder.isAlive());
        // Opens after the holder released both; every id stored across the nested opens must be in
        // the history.
        IPushMsgRepository.IHistoryModifier modifier = repo.open();
        assertTrue(modifier.hasId("a") && modifier.hasId("b") && modifier.hasId("c"));
        modifier.release();
    }

    @Test
    public void recentRegistrationFailureSkipsRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the providers on the app before getInstance is asked for the repository and push
        // manager.
        ServiceProvider.init(app);
        IPushMsgRepository repo = ServiceProvider.getInstance(IPushMsgRepository.class);
        IPushManager pushManager = ServiceProvider.getInstance(IPushManager.class);

        // Ten minutes ago is recent enough that onStartup is expected not to reach GCM, so no
        // GoogleCloudMessaging line is logged.
        repo.setLastRegisterGCMErrorTime(System.currentTimeMillis() - 10 * 60 * 1000L);
        pushManager.onStartup();
        joinRegistration();
        assertEquals(0, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());

        // a failure two hours ago no longer holds the registration back
        repo.setLastRegisterGCMErrorTime(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        // Two hours ago is outside the hold-back window; one registration attempt logs exactly one
        // line under the tag.
        pushManager.onStartup();
        joinRegistration();
        assertEquals(1, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());
    }
}
