/*
 * Profile event with type code 4 that carries an int value and a boolean flag. It has no equals
 * override, so instances compare by identity.
 */
package b.h.g.l;

public final class ProfileFlagEvent extends ProfileEvent {
    private final boolean flag;
    private final int value;

    public ProfileFlagEvent(int value, boolean flag) {
        super(4);
        this.value = value;
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final int getValue() {
        return this.value;
    }
}
