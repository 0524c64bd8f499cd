package com.dalrodex.api.report;

/**
 * A started flow: the id the native reporter gave it, and the flow's name.
 */
public class FlowInstance {

    private final String mId;

    private final String mName;

    public FlowInstance(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
