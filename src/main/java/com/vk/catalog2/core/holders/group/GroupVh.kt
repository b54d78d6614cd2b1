/*
 * Shows one community in a catalog list: its name, a subtitle, a round avatar, a verify badge and
 * an optional subscribe button. createView inflates the layout and wires the clicks, and bindGroup
 * fills the views for each Group. Tapping subscribe changes the Group's membership fields in place
 * through toggleGroupState, updates the icon, then sends the change through UsersBridgeProvider
 * and restores the old fields if the request fails. After a join or request, the done icon is
 * shown and hideRunnable fades the button out 5 seconds later; mIsPending marks that window.
 * unbind disposes the stored request subscription.
 */
package com.vk.catalog2.core.holders.group

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.vk.api.base.ThrowableExt
import com.vk.bridges.UsersBridgeProvider
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.Colors
import com.vk.catalog2.core.Drawables
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.analytics.CatalogAnalyticsHelper
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockGroup
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.capitalizeFirst
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ThreadUtils
import com.vk.core.util.TimeUtils
import com.vk.core.util.ToastUtils
import com.vk.core.utils.SpannableUtils
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.group.Group
import com.vk.extensions.hide
import com.vk.extensions.setTintAttr
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class GroupVh(private val layoutRes: Int, extra: Int, private val analytics: CatalogAnalyticsHelper? = null, private val showVerifyIcon: Boolean = false) : CatalogViewHolder, View.OnClickListener {
    private val sourceRef: String = "group"
    /**
     * Set only by bind(block, position) and sent with analytics events as the row index.
     */
    var position: Int = 0
        private set

    private lateinit var title: TextView
    private lateinit var iconMeta: ImageView
    /**
     * The layout may lack these two views, so every use is null-safe.
     */
    private var subtitle: TextView? = null
    private lateinit var icon: VKImageView
    private var subscribeAction: ImageView? = null

    /**
     * The bound Group; toggleGroupState changes it in place, and a failed request restores it.
     */
    private var group: Group? = null
    private var disposable: Disposable? = null

    override fun wrapClickListener(listener: View.OnClickListener?) =
            super.wrapClickListener(listener)

    override fun createView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater must be non-null, or this throws.
        val v = inflater!!.inflate(layoutRes, parent, false)
        title = v.findViewById<TextView>(CatalogIds.title).apply {
            maxLines = 2
        }

        iconMeta = v.findViewById(CatalogIds.icon_meta)

        subtitle = v.findViewById(CatalogIds.subtitle)

        icon = v.findViewById<VKImageView>(CatalogIds.icon).apply {
            // Crops the avatar to a circle with center-crop scaling.
            hierarchy = GenericDraweeHierarchyBuilder(resources)
                    .also {
                        it.setRoundingParams(RoundingParams.asCircle())
                        it.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    }
                    .build()
            setPlaceholderColor(VKThemeHelper.resolveColor(Colors.placeholder_icon_background))
        }

        subscribeAction = v.findViewById<ImageView>(CatalogIds.subscribe_action)?.also {
            it.setOnClickListener(wrapClickListener { view ->
               group?.let {

                   // A type 1 group the user has not joined gets a popup with two event join
                   // choices, passing requestSubscribe true or false. Any other case logs
                   // JOIN_GROUP only when not a member, then sends the default request.
                   if (it.type == 1 && !it.isMember) {
                       ActionsPopup.Builder(view, true).apply {
                           addItem(StringResources.group_event_join) {
                               sendSubscribeRequest(true)
                           }
                           addItem(StringResources.group_event_join_unsure) {
                               sendSubscribeRequest(false)
                           }
                       }.build().showAtBottom(false)
                   } else {
                       if (!it.isMember) {
                           analytics?.trackSearchAction(CatalogAnalyticsHelper.SearchAnalyticsAction.JOIN_GROUP, position, sourceRef, it.id, "group")
                       }

                       sendSubscribeRequest()
                   }
               }
            })
        }

        v.setOnClickListener(wrapClickListener(this))

        return v
    }

    /**
     * A startTime of 0 means no schedule, so the description is shown instead. Times are in
     * seconds and are turned into milliseconds.
     */
    private fun buildTimeText(context: Context, group: Group): CharSequence {
        if (group.startTime == 0) {
            return group.description
        }

        val afterDate = group.startTime * 1000L
        // Day starts come from cutting epoch milliseconds down to a multiple of 86,400,000; for
        // example, startTime 90,000 gives 90,000,000 ms and a day start of 86,400,000.
        val afterDateStart = afterDate - (afterDate % (1000L * 60L * 60L * 24L))

        val now = TimeUtils.now()
        val todayStart = now - (now % (1000L * 60L * 60L * 24L))

        val endDate = group.finishTime * 1000L

        // The "now" label is used only when a finish time exists and the current time is strictly
        // between start and finish.
        if (group.finishTime > 0) {
            if (now > afterDate && now < endDate) {
                return SpannableUtils.colorize(context.getString(StringResources.event_time_now), Colors.accent)
            }
        }

        // Branches are checked in order: before today, today, tomorrow (capitalized), within the
        // next seven days (with weekday), then a plain date. An event that started earlier today
        // with no finish falls into the today branch.
        return when {
            afterDate < todayStart -> context.getString(StringResources.event_past, TimeUtils.langDate(group.startTime))
            todayStart == afterDateStart -> SpannableUtils.colorize(TimeUtils.langDate(group.startTime), Colors.accent)
            todayStart + (1000L * 60L * 60L * 24L) == afterDateStart -> SpannableUtils.colorize(TimeUtils.langDate(group.startTime).capitalizeFirst(), Colors.accent)
            todayStart + (1000L * 60L * 60L * 24L * 7L) > afterDateStart -> context.getString(StringResources.event_on_this_week, TimeUtils.langWeekDay(group.startTime), TimeUtils.langDate(group.startTime))
            else -> TimeUtils.langDate(group.startTime)
        }
    }

    override fun unbind() {
        disposable?.dispose()
    }

    override fun bind(block: UIBlock?) {
        // The block must be a UIBlockGroup, or the cast throws.
        bindGroup((block as UIBlockGroup).group)
    }

    override fun bind(block: UIBlock?, position: Int) {
        super.bind(block, position)
        this.position = position
    }


    override fun bindPartial(block: UIBlock?, position: Int, part: Int) {
        super.bindPartial(block, position, part)
    }

    fun bindGroup(group: Group) {
        // Stops any fade left running by hideRunnable before the views are reused.
        mAnimator?.cancel()
        title.apply {
            text = group.name
        }
        if (group.type == 1) {
            subtitle?.apply {
                text = buildTimeText(AppContextHolder.context, group)
            }
        } else {
            subtitle?.apply {
                text = group.description
            }
        }

        icon.let {
            it.load(group.photo)
            iconMeta.apply {
                VerifyInfoHelper.setupVerifyIcon(this, showVerifyIcon, group.verifyInfo)
            }
        }

        // Rebinding the same group keeps mIsPending, so the done icon stays during the 5-second
        // window. A different group drops the scheduled hide and the pending flag.
        if (this.group?.id == group.id) {
            this.group = group
            updateSubscribeIcon()
        } else {
            subscribeAction?.removeCallbacks(hideRunnable)
            mIsPending = false
            this.group = group
            updateSubscribeIcon()
        }
    }

    /**
     * Fades the button to alpha 0 and hides it when the animation ends. The pending flag is
     * cleared as soon as the fade starts.
     */
    val hideRunnable = Runnable {
        mAnimator = subscribeAction?.animate()

        mAnimator?.alpha(0f)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                subscribeAction?.hide()
            }
        })?.start()
        mIsPending = false
    }

    var mIsPending = false
    var mAnimator: ViewPropertyAnimator? = null

    /**
     * Changes the local state first, so the icon reacts at once, then sends the request.
     */
    private fun sendSubscribeRequest(requestSubscribe: Boolean = true) {
        val group = group ?: return

        val oldStatus = group.memberStatus
        val oldSubscribed = group.isMember

        val newSubscribed = toggleGroupState()

        subscribeAction?.removeCallbacks(hideRunnable)

        // These are the fields after toggleGroupState: not a member and no request sent gives the
        // visible follow icon. Otherwise the done icon shows and is scheduled to hide after 5000
        // ms.
        if (!group.isMember && group.memberStatus != 4) {
            subscribeAction?.apply {
                setImageResource(Drawables.ic_follow_outline_28)
                setTintAttr(Colors.accent)
                show()
                setAlpha(1.0f)
            }
        } else {
            subscribeAction?.apply {
                setImageResource(Drawables.ic_done_outline_28)
                setTintAttr(Colors.icon_outline_secondary)
            }
            subscribeAction?.postDelayed(hideRunnable, 5000)
            mIsPending = true
        }

        // Passes the negated group id, as onClick does. Results are delivered on the main thread.
        disposable = UsersBridgeProvider.get().changeGroupMembership(
                -group.id,
                newSubscribed, requestSubscribe = requestSubscribe)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SubscribeResult(newSubscribed, group), Consumer<Throwable> {
                    // Restores the fields saved before the toggle. Views are touched only if the
                    // holder is still bound to the same group id.
                    group.memberStatus = oldStatus
                    group.isMember = oldSubscribed
                    if (this.group != null && this.group!!.id == group.id) {
                        subscribeAction?.removeCallbacks(hideRunnable)
                        mIsPending = false
                        updateSubscribeIcon()
                    }
                    // The error toast is posted 500 ms later.
                    ThreadUtils.postDelayed(Runnable { ThrowableExt.showToastError(it) }, 500)
                })
    }

    private fun updateSubscribeIcon() {
        val g = group ?: return
        // While pending, a member or requested state keeps the done icon. In any other case the
        // pending state is dropped: members get a hidden button, non-members get the follow icon.
        if (mIsPending && (g.isMember || g.memberStatus == 4)) {
            subscribeAction?.apply {
                setImageResource(Drawables.ic_done_outline_28)
                setTintAttr(Colors.icon_outline_secondary)
            }
        } else {
            subscribeAction?.removeCallbacks(hideRunnable)
            mIsPending = false
            if (g.isMember) {
                subscribeAction?.hide()
            } else {
                subscribeAction?.apply {
                    setImageResource(Drawables.ic_follow_outline_28)
                    setTintAttr(Colors.accent)
                    show()
                    setAlpha(1.0f)
                }
            }
        }
    }

    /**
     * Its return value is sent as the new state. Status 4 becomes 0 and returns true. A closed
     * group, or a private group the user has not joined, becomes status 4 and returns false.
     * Otherwise membership flips: joining sets 1 and returns false, and leaving sets 0 and returns
     * true.
     */
    fun toggleGroupState(): Boolean {
        val g = group ?: return false
        val oldSubscribed = g.isMember
        // status 4 marks a sent join request
        if (g.memberStatus == 4) {
            g.isMember = false
            g.memberStatus = 0
        } else if (g.isClosed() || g.isPrivate() && !oldSubscribed) {
            g.isMember = false
            g.memberStatus = 4
            return false
        } else {
            g.isMember = !g.isMember
            g.memberStatus = if (g.isMember) 1 else 0
            if (g.memberStatus == 1) {
                return false
            }
        }
        return true
    }

    /**
     * A row tap logs TAP and opens the profile for the negated id; v must be non-null.
     */
    override fun onClick(v: View?) {
        val g = group ?: return

        analytics?.trackSearchAction(CatalogAnalyticsHelper.SearchAnalyticsAction.TAP, position, sourceRef, g.id, "group")

        UsersBridgeProvider.get().openProfile(v!!.context, -g.id)
    }

    /**
     * After a successful request, shows the request-sent toast when the group is private, or when
     * follow is false and the group is closed; && binds before ||.
     */
    private class SubscribeResult(private val follow: Boolean, private val target: Group) : Consumer<Boolean> {
        override fun accept(t: Boolean?) {
            if (!follow && target.isClosed() || target.isPrivate()) {
                ToastUtils.show(StringResources.community_send_request_toast)
            }
        }

    }

}
