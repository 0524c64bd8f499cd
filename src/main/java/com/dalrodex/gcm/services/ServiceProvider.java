package com.dalrodex.gcm.services;

import android.app.Application;

import com.dalrodex.gcm.services.impl.ClientDataProvider;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;
import com.dalrodex.gcm.services.impl.PushManager;

import java.util.HashMap;
import java.util.Map;

/* Hands out the push services: the push manager, the client data provider and the message repository */
public class ServiceProvider {

    private static Map<Class<?>, Object> sServices;

    /**
     * Creates the services on the first call; later calls (e.g. from the GCM message receiver
     * when the process was started by a message) keep the same instances.
     */
    public static synchronized void init(Application app) {
        if (sServices != null) {
            return;
        }
        IPushMsgRepository repository = new FileSystemPushMsgRepo(app);
        IClientDataProvider clientDataProvider = new ClientDataProvider(app);
        Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
        services.put(IPushMsgRepository.class, repository);
        services.put(IClientDataProvider.class, clientDataProvider);
        services.put(IPushManager.class, new PushManager(app, repository, clientDataProvider));
        sServices = services;
    }

    /* returns null for a type that is not handed out; init must have run */
    public static synchronized <T> T getInstance(Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
