package norrolio.common;

import android.content.Context;

import com.dalrodex.optin.lifecycle.OptinManager;

/**
 * What MoDi hands out when exchange is on: the shared executor and the one opt-in manager.
 */
public class ExchangeMoDiMapper extends MoDiMapper {

    private OptinManager mOptinManager;

    @Override
    public synchronized Object getInstance(Context context, Class<?> type) {
        if (type == OptinManager.class) {
            if (mOptinManager == null) {
                mOptinManager = new OptinManager(context.getApplicationContext());
            }
            return mOptinManager;
        }
        return super.getInstance(context, type);
    }
}
