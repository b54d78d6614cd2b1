/*
 * Base for profile events, where each subclass fixes an int type code through this constructor.
 */
package b.h.g.l;

public abstract class ProfileEvent {
    private final int type;

    public ProfileEvent(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
