/*
 * Profile event with type code 2 and no payload, so only its type distinguishes it.
 */
package b.h.g.l;

public final class SimpleProfileEvent extends ProfileEvent {
    public SimpleProfileEvent() {
        super(2);
    }
}
