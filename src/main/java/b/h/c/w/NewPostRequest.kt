/*
 * Builds a wall post request for execute.wallPost and parses the reply into a NewsEntry; chained
 * calls can turn it into a wall edit or a comment edit instead. Every constructor runs the init
 * defaults (device string, mark_as_ads and close_comments of 0, func_v 2) before its own
 * parameters. Each setter adds parameters and returns the same instance for chaining. ownersById
 * is shared state: it may be seeded at construction, and parseResponse adds every returned profile
 * and group to it before building the post.
 */
package b.h.c.w

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.SparseArray

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.queryParameterOrNull
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.NewsEntryFactory

import org.json.JSONObject

/**
 * ownersById maps owner uid to Owner and is handed to NewsEntryFactory along with the parsed post.
 */
class NewPostRequest(private val ownersById: SparseArray<Owner>) :
    ApiRequest<NewsEntry>("execute.wallPost") {

    constructor() : this(SparseArray())

    /**
     * The init block has already run before this body, so owner_id and post_id are added after the
     * defaults.
     */
    constructor(ownerId: Int, postId: Int) : this() {
        addIntParam("owner_id", ownerId)
        addIntParam("post_id", postId)
    }

    /**
     * Seeds the map with the given owner under its uid, so parseResponse has that owner even if
     * the reply lists no profiles or groups.
     */
    constructor(owner: Owner) : this(SparseArray<Owner>(1).apply {
        append(owner.uid, owner)
    })

    init {
        // Joins the four build fields with colons, in the form "brand:manufacturer:model:product".
        val clientVersion = "%s:%s:%s:%s".format(
            Build.BRAND,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.PRODUCT
        )
        addParam("device", clientVersion)
        addParam("mark_as_ads", "0")
        addParam("close_comments", "0")
        addIntParam("func_v", 2)
    }

    fun setLocation(lat: Double, lon: Double): NewPostRequest {
        addParam("lat", lat.toString())
        addParam("long", lon.toString())
        return this
    }

    fun setPosterBackground(ownerId: Int, id: Int, accessHash: String): NewPostRequest {
        addIntParam("poster_bkg_owner_id", ownerId)
        addIntParam("poster_bkg_id", id)
        addParam("poster_bkg_access_hash", accessHash)
        return this
    }

    /**
     * Switches the method to execute.editComment and writes func_v 4 for the key that init sets to
     * 2.
     */
    fun editComment(commentId: Int, feedbackType: String, commentParentId: Int): NewPostRequest {
        setMethod("execute.editComment")
        addIntParam("comment_id", commentId)
        addParam("type", feedbackType)
        addIntParam("parent_object_id", commentParentId)
        addIntParam("func_v", 4)
        return this
    }

    fun setPublishDate(publishDate: Long): NewPostRequest {
        addLongParam("publish_date", publishDate)
        return this
    }

    /**
     * An empty list sends a single space. Otherwise each attachment's string form is joined with
     * commas, so two attachments a and b give "a,b".
     */
    fun setAttachments(attachments: List<Attachment>): NewPostRequest {
        val s = if (attachments.isEmpty())
            " "
        else
            TextUtils.join(",", attachments)
        return setAttachmentString(s)
    }

    override fun parseResponse(json: JSONObject): NewsEntry {
        val executeErrors = json.optJSONArray("execute_errors")
        val errorsCount = executeErrors?.length() ?: 0
        // Only the first execute error is reported: its error_code (0 if absent) and its error_msg
        // become a VKApiExecutionException tagged with the current method name.
        if (errorsCount > 0) {
            val errorObject = executeErrors?.optJSONObject(0)
            val errorCode = errorObject?.optInt("error_code") ?: 0
            throw VKApiExecutionException(
                errorCode,
                methodName(),
                false,
                errorObject?.optString("error_msg").orEmpty()
            )
        }
        val response = json.optJSONObject("response")
        val users = response?.optJSONArray("profiles")
        if (users != null) {
            for (i in 0 until users.length()) {
                val profile = users.getJSONObject(i)
                val owner = Owner.fromUser(profile)
                ownersById.put(owner.uid, owner)
            }
        }
        // Groups are stored after profiles, so a group with the same uid as a profile replaces
        // that profile in the SparseArray.
        val groups = response?.optJSONArray("groups")
        if (groups != null) {
            for (i in 0 until groups.length()) {
                val group = groups.getJSONObject(i)
                val owner = Owner.fromGroup(group)
                ownersById.put(owner.uid, owner)
            }
        }
        // Only the first item is built, as a "post" entry. If the response, its items or that
        // first object is missing, the !! throws a NullPointerException.
        val items = response?.optJSONArray("items")
        return items?.optJSONObject(0)?.let {
            NewsEntryFactory.create("post", it, ownersById)
        }!!
    }

    fun setSituationalSuggestId(situationalSuggestId: Int): NewPostRequest {
        addIntParam("situational_suggest_id", situationalSuggestId)
        return this
    }

    fun setPlaceId(placeId: Int): NewPostRequest {
        addIntParam("place_id", placeId)
        return this
    }

    fun setSigned(signed: Boolean): NewPostRequest {
        // from_group is set to 1 whether signed is true or false, while signed itself is sent as 1
        // or 0.
        addIntParam("from_group", 1)
        addParam("signed", if (signed) "1" else "0")
        return this
    }

    fun setOwnerId(ownerId: Int): NewPostRequest {
        // An owner id of 0 adds nothing.
        if (ownerId != 0)
            addIntParam("owner_id", ownerId)
        return this
    }

    fun setAccessKey(accessKey: String?): NewPostRequest {
        // A null access key adds nothing.
        if (accessKey != null)
            addParam("access_key", accessKey)
        return this
    }

    fun setPostId(postId: Int): NewPostRequest {
        addIntParam("post_id", postId)
        return this
    }

    fun setAttachmentString(attachmentString: String): NewPostRequest {
        addParam("attachments", attachmentString)
        return this
    }

    fun setTopicId(topicId: Int): NewPostRequest {
        addIntParam("topic_id", topicId)
        return this
    }

    fun setCopyright(copyright: String): NewPostRequest {
        addParam("copyright", copyright)
        return this
    }

    fun setMessage(message: String): NewPostRequest {
        addParam("message", message)
        return this
    }

    /**
     * Copies every query parameter of the URL that has a non-null value into the request
     * parameters.
     */
    fun copyParamsFromUrl(url: String): NewPostRequest {
        val parse: Uri? = try {
            Uri.parse(url)
        } catch (ignored: NullPointerException) {
            null
        }
        if (parse != null) {
            val queryParamNames = parse.queryParameterNames
            if (queryParamNames != null) {
                for (paramName in queryParamNames) {
                    val value = parse.queryParameterOrNull(paramName)
                    if (value != null) {
                        addParam(paramName, value)
                    }
                }
            }
        }
        // Drops v and access_token whether they came from the URL or were set earlier. For
        // example, "?owner_id=5&v=5.1" leaves only owner_id=5 added.
        params().remove("v")
        params().remove("access_token")
        return this
    }

    fun setRef(ref: String): NewPostRequest {
        addParam("ref", ref)
        return this
    }

    fun setTrackCode(trackCode: String): NewPostRequest {
        // An empty track code is skipped.
        if (trackCode.isNotEmpty()) {
            addParam("track_code", trackCode)
        }
        return this
    }

    fun markAsAds(): NewPostRequest {
        // Writes 1 for the key that init sets to 0.
        addParam("mark_as_ads", "1")
        return this
    }

    /**
     * Switches to execute.wallEdit with func_v 4, as editComment does.
     */
    fun editWall(): NewPostRequest {
        setMethod("execute.wallEdit")
        addIntParam("func_v", 4)
        return this
    }

    fun setFriendsOnly(): NewPostRequest {
        addIntParam("friends_only", 1)
        return this
    }

    fun setCloseComments(): NewPostRequest {
        addParam("close_comments", "1")
        return this
    }

    fun setMuteNotifications(): NewPostRequest {
        addParam("mute_notifications", "1")
        return this
    }

    fun addFacebookService(): NewPostRequest {
        // A non-empty services value gets ",facebook" appended; otherwise services becomes just
        // "facebook". For example, if services already holds "twitter", the result is
        // "twitter,facebook".
        addParam(
            "services",
            if (params().containsKey("services") &&
                !(params().get("services") as CharSequence?).isNullOrEmpty()
            ) {
                params().get("services") as String + ",facebook"
            } else {
                "facebook"
            }
        )
        return this
    }

    fun addTwitterService(): NewPostRequest {
        // Follows the same rule as addFacebookService: an absent or empty services value becomes
        // "twitter", and any other value gets ",twitter" appended.
        addParam(
            "services",
            if (params().containsKey("services") &&
                !(params().get("services") as CharSequence?).isNullOrEmpty()
            ) {
                params().get("services") as String + ",twitter"
            } else {
                "twitter"
            }
        )
        return this
    }
}
