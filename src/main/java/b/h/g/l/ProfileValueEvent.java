/*
 * Profile event with type code 3 that carries a single int value and compares by identity.
 */
package b.h.g.l;

public final class ProfileValueEvent extends ProfileEvent {
    private final int value;

    public ProfileValueEvent(int value) {
        super(3);
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
