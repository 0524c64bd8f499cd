/*
 * Hears each video ad's end, Completed, Skipped or Failed, with its kind.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.VideoKind;

public interface VideoAdEventListener {
    enum State {
        Completed, Skipped, Failed
    }

    void onEnded(State state, VideoKind kind);
}
