package norrolio.common;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * What MoDi hands out when exchange is off: the one ScheduledExecutorService that the SDK's
 * background work shares.
 */
public class MoDiMapper {

    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * The instance for the type, or null when this mapper has none.
     */
    public synchronized Object getInstance(Context context, Class<?> type) {
        if (type == ScheduledExecutorService.class) {
            if (mScheduledExecutorService == null) {
                // Daemon threads: a pending task never keeps the process alive.
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "dalrodex-scheduler");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
            return mScheduledExecutorService;
        }
        return null;
    }
}
