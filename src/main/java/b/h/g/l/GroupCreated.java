/*
 * Profile event with type code 1 that reports a created group by its id. Equality and hash depend
 * only on that id, so two instances with the same id behave as the same key.
 */
package b.h.g.l;

public final class GroupCreated extends ProfileEvent {
    private final int groupId;

    public GroupCreated(int groupId) {
        super(1);
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GroupCreated) {
                if (this.groupId == ((GroupCreated) obj).groupId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which stays consistent with equals comparing only
        // groupId.
        return this.groupId;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GroupCreated(gid=");
        stringBuilder.append(this.groupId);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
