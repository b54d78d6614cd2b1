/*
 * Immutable value object holding a post id, an owner id, like and repost counts, and two boolean
 * flags for liked and reposted state. All six fields are set once in the constructor. equals,
 * hashCode and toString each use every field, so two instances match only when every id, count and
 * flag matches.
 */
package b.h.g.l;

public final class EventWallPostReposted {
    private final int likes;
    private final boolean isLiked;
    private final boolean isReposted;
    private final int ownerId;
    private final int postId;
    private final int reposts;

    /**
     * The parameter order is postId then ownerId, then likes, reposts, isLiked and isReposted, so
     * adjacent ints or booleans are easy to swap by mistake.
     */
    public EventWallPostReposted(int postId, int ownerId, int likes, int reposts, boolean isLiked, boolean isReposted) {
        this.postId = postId;
        this.ownerId = ownerId;
        this.likes = likes;
        this.reposts = reposts;
        this.isLiked = isLiked;
        this.isReposted = isReposted;
    }

    public final int getLikes() {
        return this.likes;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final int getPostId() {
        return this.postId;
    }

    public final int getReposts() {
        return this.reposts;
    }

    public final boolean isLiked() {
        return this.isLiked;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EventWallPostReposted) {
                EventWallPostReposted eventWallPostReposted = (EventWallPostReposted) obj;
                // A differing like count alone makes two events for the same post unequal.
                if (this.postId == eventWallPostReposted.postId && this.ownerId == eventWallPostReposted.ownerId && this.likes == eventWallPostReposted.likes && this.reposts == eventWallPostReposted.reposts && this.isLiked == eventWallPostReposted.isLiked && this.isReposted == eventWallPostReposted.isReposted) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean isReposted() {
        return this.isReposted;
    }

    @Override
    public int hashCode() {
        // This folds the ints with the usual multiplier of 31, and overflow simply wraps. For
        // example, postId=1 and ownerId=2 with zero counts give ((1*31+2)*31+0)*31+0 = 31713, then
        // times 31 = 983103.
        int result = ((((((this.postId * 31) + this.ownerId) * 31) + this.likes) * 31) + this.reposts) * 31;
        // Booleans contribute 1 or 0. Continuing the example with both flags false, this gives
        // 983103*31 = 30476193, and the final line adds 0.
        result = (result + (this.isLiked ? 1 : 0)) * 31;
        return result + (this.isReposted ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EventWallPostReposted(postId=");
        sb.append(this.postId);
        sb.append(", ownerId=");
        sb.append(this.ownerId);
        sb.append(", likes=");
        sb.append(this.likes);
        sb.append(", reposts=");
        sb.append(this.reposts);
        sb.append(", isLiked=");
        sb.append(this.isLiked);
        sb.append(", isReposted=");
        sb.append(this.isReposted);
        sb.append(")");
        return sb.toString();
    }
}
