/*
 * An AspectJ aspect that guards SDK entry points. Around every void-returning method of
 * ExternalAdsMethods, and around ExchangeManager.showCatalog, it throws a RuntimeException unless
 * startup reports the SDK initialized; otherwise it proceeds with the call. Its single instance is
 * built in the static initializer, and aspectOf hands that instance out.
 */
package com.dalrodex.aspect;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.playscapeapp.DalrodexStartup;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DalrodexAspect {

    private static final String DALRODEX_SDK_INIT_ERROR = "/ \n " +
            "************************************************\n" +
            "\n" +
            "\t Dalrodex SDK wasn't initialized. \n" +
            " ************************************************\n\n";

    /* Added to make sure that if aspect init fails, we know what the problem was. */
    private static Throwable ajc$initFailureCause;

    public static DalrodexAspect ajc$perSingletonInstance = null;

    public static DalrodexAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // The cause passed here is whatever the static initializer caught, so a failed
            // instance creation surfaces its real reason.
            throw new NoAspectBoundException("com.dalrodex.aspect.DalrodexAspect",
                                             ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private void checkDalrodexSDK() {
        if (!DalrodexStartup.getInstance().isDalrodexInitialized()) {
            throw new RuntimeException(DALRODEX_SDK_INIT_ERROR);
        }
    }

    @Around(value="execution(void com.dalrodex.api.exchange.ExchangeManager.showCatalog())", argNames="pjp")
    public void adviceOnShowCatalog(ProceedingJoinPoint pjp) throws Throwable {

        // The exchange check runs first, so a build without exchange reports that instead of the
        // initialization error.
        if (!DalrodexConfig.getInstance().getDalrodexExchangeEnabled()) {
            throw new RuntimeException("Dalrodex Exchange was excluded from build.");
        } else {
            checkDalrodexSDK();
        }

        pjp.proceed();
    }

    @Around(value="execution(void com.dalrodex.ads.ExternalAdsMethods.*(..))", argNames="pjp")
    public void adviceOnExternalAdsMethods(ProceedingJoinPoint pjp) throws Throwable {
        checkDalrodexSDK();
        pjp.proceed();
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance=new DalrodexAspect();  
    }

    static {
        // Catching here keeps class initialization from failing; the instance stays null and
        // aspectOf throws with this cause.
        try { ajc$postClinit(); } catch (Throwable t) {
            ajc$initFailureCause = t;
        }

    }
}
