package com.dalrodex.gcm.services;

import java.io.IOException;

/* Keeps the push state: shown message ids, last displayed date, activation and GCM error times */
public interface IPushMsgRepository {

    long getLastDisplayedMsgDate();

    long getLastRegisterGCMErrorTime();

    void setLastDisplayedMsgDate(long lastDisplayedMsgDate);

    void setLastRegisterGCMErrorTime(long lastRegisterGCMError);

    long getActivationTime();

    void setActivationTime(long activationTime);

    /* the caller must call release() on the returned modifier */
    IHistoryModifier open() throws IOException;

    /* the ids of the messages already shown */
    interface IHistoryModifier {

        boolean hasId(String msgId);

        void storeId(String msgId) throws IOException;

        void release();
    }
}
