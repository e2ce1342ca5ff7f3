package com.huawei.talc.woodpecker.talc;

import com.huawei.talc.woodpecker.talc.impl.ClientTrackerImpl;
import com.huawei.talc.woodpecker.talc.impl.ServerTrackerImpl;

/**
 * Hands each thread its own server and client tracker and remembers which one the thread holds
 * until that tracker is released.
 */
public class WoodpeckerTrackerManager {
    private final ThreadLocal<WoodpeckerTracker> serverTracker = ThreadLocal.withInitial(ServerTrackerImpl::new);

    private final ThreadLocal<WoodpeckerTracker> clientTracker = ThreadLocal.withInitial(ClientTrackerImpl::new);

    private final ThreadLocal<WoodpeckerTracker> heldServerTracker = new ThreadLocal<>();

    private final ThreadLocal<WoodpeckerTracker> heldClientTracker = new ThreadLocal<>();

    public WoodpeckerTracker getServerTracker() {
        heldServerTracker.set(serverTracker.get());
        return heldServerTracker.get();
    }

    public WoodpeckerTracker getClientTracker() {
        heldClientTracker.set(clientTracker.get());
        return heldClientTracker.get();
    }

    /**
     * The client tracker while an outbound call is open, else the server tracker while a request
     * is open, else null.
     */
    public WoodpeckerTracker getCurrentTracker() {
        WoodpeckerTracker tracker = heldClientTracker.get();
        return null == tracker ? heldServerTracker.get() : tracker;
    }

    public void releaseServerTracker(WoodpeckerTracker tracker) {
        heldServerTracker.remove();
    }

    public void releaseClientTracker(WoodpeckerTracker tracker) {
        heldClientTracker.remove();
    }
}
