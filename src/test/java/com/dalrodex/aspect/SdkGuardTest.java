/*
 * Checks that SDK entry points throw a RuntimeException with a set message while the SDK has not
 * started. It also checks that showCatalog gets a different message once the exchange setting is
 * turned off. The message helper runs each call and returns the exception's message. The order
 * matters: the first showCatalog check runs with the settings as loaded, then the settings are
 * edited in place and the call is made again.
 */
package com.dalrodex.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.api.exchange.ExchangeManager;
import com.dalrodex.playscapeapp.DalrodexConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Properties;

/* J17, J18: DalrodexAspect (woven at build) refuses calls before start-up and showCatalog while exchange is off.
 * The launcher activity is never created here, so the SDK never starts. */
@RunWith(RobolectricTestRunner.class)
public class SdkGuardTest {

    @Test
    public void refusedBeforeStartUpAndWhileExchangeIsOff() throws Exception {
        assertTrue(message(new Runnable() { public void run() { ExternalAdsMethods.hideBannerAd(); } })
                .contains("Dalrodex SDK wasn't initialized."));
        // isBannerShown returns a boolean and is expected to run unguarded, so the assert expects
        // false rather than an exception.
        assertFalse("non-void calls are not guarded", ExternalAdsMethods.isBannerShown());
        assertTrue(message(new Runnable() { public void run() { ExchangeManager.getInstance().showCatalog(); } })
                .contains("Dalrodex SDK wasn't initialized."));

        // mSettings is private, so reflection reaches the Properties object held by the
        // DalrodexConfig singleton; setProperty then changes that same object without any reload.
        Field field = DalrodexConfig.class.getDeclaredField("mSettings");
        field.setAccessible(true);
        ((Properties) field.get(DalrodexConfig.getInstance())).setProperty("dalrodex_exchange_enabled", "false");
        // An exact match, unlike the contains checks above: with exchange off, the whole message
        // must be this text and not the not-initialized one.
        assertEquals("Dalrodex Exchange was excluded from build.",
                message(new Runnable() { public void run() { ExchangeManager.getInstance().showCatalog(); } }));
    }

    /**
     * Returns the message of the RuntimeException that call throws; if call returns normally, fail
     * throws an AssertionError, so the trailing return null is never reached.
     */
    private static String message(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail("not refused");
        return null;
    }
}
