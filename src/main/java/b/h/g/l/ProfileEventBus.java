/*
 * Holds a single static RxBus for ProfileEvent objects, shared with every caller through getBus.
 */
package b.h.g.l;

import app.core.rx.RxBus;

public final class ProfileEventBus {
    private static final RxBus<ProfileEvent> bus = new RxBus();

    public static final RxBus<ProfileEvent> getBus() {
        return bus;
    }
}
