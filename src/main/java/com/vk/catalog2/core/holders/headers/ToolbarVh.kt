/*
 * Builds and drives the toolbar header of a catalog UIBlockList: createView inflates the layout
 * and wires the edit menu item, navigation, toolbar and avatar clicks, onBind fills the title,
 * filter spinner and owner avatar from the block, and onChangeState switches editor mode and
 * redraws the icons. Editing is a toggle that posts CatalogEditorModeCommand on commandsBus, and a
 * discard posts the VIEW mode with discard set. createView must run before onBind or onChangeState
 * because the views are lateinit. It registers a theme observer that onDestroy removes, along with
 * any open filters popup.
 */
package com.vk.catalog2.core.holders.headers

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar

import com.vk.bridges.UsersBridgeProvider
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.commands.CatalogEditorModeCommand
import com.vk.catalog2.core.presenters.CatalogReplacementPresenter
import com.vk.catalog2.core.ui.CatalogDialogs
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.catalog2.core.util.DraggableChangeStateListener
import com.vk.catalog2.core.util.EditorMode
import com.vk.catalog2.core.viewholders.CatalogClickableViewHolder
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.emptyIfNull
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKTheme
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView

class ToolbarVh(
    listener: CatalogOnClickListener,
    private val commandsBus: CatalogCommandsBus,
    private val titleText: String? = null,
    @LayoutRes private val layoutId: Int = R.layout.catalog_toolbar,
    private val showBackButton: Boolean = true,
    private val presenter: CatalogReplacementPresenter? = null,
    private var spinnerEnabled: Boolean = true
) : CatalogClickableViewHolder(listener), VKThemeHelper.ThemeCallback, DraggableChangeStateListener {

    private lateinit var titleView: TextView
    private lateinit var titleHorizontalOffset: View
    private lateinit var toolbar: Toolbar

    private lateinit var ownerImageWrapper: View
    private lateinit var ownerImageView: VKImageView
    private lateinit var spinnerDrawable: ImageView

    /**
     * Last block given to onBind, assigned at the end of it; the edit item, discard and avatar
     * click read it, while onChangeState reads the base class block instead.
     */
    private var blockList: UIBlockList? = null
    /**
     * Filters popup currently on screen; cleared by its onDismiss and by onDestroy.
     */
    private var actionsPopup: ActionsPopup? = null

    private lateinit var editBtn: MenuItem
    /**
     * True only while enabled through onChangeState and the bound block has an editModeAction.
     */
    private var editing = false
    /**
     * Navigation icon defined by the layout, captured before updateNavigationIcon replaces it, so
     * tablets can get it back when not editing.
     */
    private var tabletNavigationIcon: Drawable? = null

    /**
     * On phones, or while editing on any device, shows a tinted cancel or back icon, or none when
     * there is no back button and no editing; on tablets outside editing, restores the layout's
     * icon.
     */
    private fun updateNavigationIcon(toolbar: Toolbar) {
        val iconId = if (editing) R.drawable.ic_cancel_outline_28 else R.drawable.ic_back_outline_28
        val color = if (MilkshakeHelper.isEnabled()) R.attr.header_tint_alternate else R.attr.header_tint
        if (!Screen.isTablet(toolbar.context) || editing) {
            // The cancel button shows while editing even where there is no back button
            toolbar.navigationIcon = if (showBackButton || editing) VKThemeHelper.tintedDrawable(iconId, VKThemeHelper.resolveColor(color)) else null
        } else {
            toolbar.navigationIcon = tabletNavigationIcon
        }
    }

    /**
     * Needs editBtn, so it can only run after createView; the icon shows done while editing and
     * edit otherwise.
     */
    private fun updateEditIcon(toolbar: Toolbar, visible: Boolean) {
        val iconId = if (editing) R.drawable.ic_done_outline_28 else R.drawable.ic_edit_outline_28
        val color = if (MilkshakeHelper.isEnabled()) R.attr.header_tint_alternate else R.attr.header_tint

        editBtn.icon = VKThemeHelper.tintedDrawable(iconId, VKThemeHelper.resolveColor(color))
        editBtn.isVisible = visible
    }

    /**
     * Acts only on a change of value; the spinner shows only when enabled and a filter is
     * selected, so editing hides it and leaving editing brings it back.
     */
    private fun setSpinnerEnabled(enabled: Boolean) {
        if (spinnerEnabled != enabled) {
            spinnerEnabled = enabled
            spinnerDrawable.setVisible(enabled && blockList.hasSelectedFilter())
        }
    }

    /**
     * Does nothing, and editing stays on, when the bound block has no contentId for its edit
     * action.
     */
    private fun sendDiscard() {
        blockList?.editModeAction?.contentId?.let { contentId ->
            commandsBus.post(CatalogEditorModeCommand(EditorMode.VIEW, contentId, discard = true))
            onChangeState(!editing)
        }
    }

    /**
     * Lets callers such as a back handler consume the event: true while editing, even if the
     * discard found no contentId.
     */
    fun discardIfEditing(): Boolean {
        return if (editing) {
            sendDiscard()
            true
        } else {
            false
        }
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstance: Bundle?): View {
        val view = inflater.inflate(layoutId, parent, false)
        titleView = view.findViewById(R.id.title)
        titleHorizontalOffset = view.findViewById(R.id.title_horizontal_offset)
        // The offset is shown only alongside the back button; onBind hides it again when an owner
        // avatar takes that place.
        titleHorizontalOffset.setVisible(showBackButton)

        spinnerDrawable = view.findViewById(R.id.title_dropdown)
        // Hidden until onBind finds a selected filter.
        spinnerDrawable.setVisible(false)

        ownerImageView = view.findViewById(R.id.owner_photo)
        ownerImageWrapper = view.findViewById(R.id.avatar_wrapper)
        // Routes avatar clicks through onClick, where the avatar_wrapper id opens the owner
        // profile.
        ownerImageWrapper.setOnClickListener(wrapClickListener(this))

        toolbar = view.findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.catalog_show_all_menu)
            editBtn = menu.findItem(R.id.edit).apply {
                setOnMenuItemClickListener {
                    // Toggles editing: the first tap enables editor mode, the second (done) saves
                    // the diff and returns to view; returns false when the block has no edit action.
                    blockList?.editModeAction?.contentId?.let { contentId ->
                        val editorMode = if (editing) EditorMode.VIEW else EditorMode.EDIT
                        commandsBus.post(CatalogEditorModeCommand(editorMode, contentId))
                        onChangeState(!editing)
                        true
                    } ?: false
                }
            }
        }

        // Must be read before updateNavigationIcon overwrites toolbar.navigationIcon.
        tabletNavigationIcon = toolbar.navigationIcon
        updateNavigationIcon(toolbar)
        // Kept hidden until onChangeState learns whether the block has an editModeAction.
        updateEditIcon(toolbar, visible = false)

        toolbar.setNavigationContentDescription(R.string.accessibility_toolbar_back)
        // While editing, the cancel icon discards the edit; otherwise the click goes to onClick,
        // whose id match falls through to super.onClick.
        toolbar.setNavigationOnClickListener(wrapClickListener(View.OnClickListener { v ->
            if (editing) sendDiscard() else onClick(v)
        }))
        // A click on the toolbar itself opens the filters popup through onClick.
        toolbar.setOnClickListener(wrapClickListener(this))

        titleView.text = titleText.orEmpty()
        // Paired with the removal in onDestroy.
        VKThemeHelper.addThemeCallbackObserver(this)

        return view
    }

    override fun onDestroy() {
        VKThemeHelper.removeThemeCallbackObserver(this)
        actionsPopup?.dismiss()
        actionsPopup = null
    }

    override fun onThemeChanged(theme: VKTheme) {
        // Reapplies theme colors and tints, keeping the edit item's current visibility.
        titleView.setTextColor(VKThemeHelper.resolveColor(R.attr.header_text))
        updateNavigationIcon(toolbar)
        updateEditIcon(toolbar, editBtn.isVisible)
    }

    /**
     * No-op when the base class block is not a UIBlockList. Example: enabled true with no
     * editModeAction gives editing false, re-enables the spinner and hides the edit item.
     */
    override fun onChangeState(enabled: Boolean) {
        (block as? UIBlockList)?.apply {
            editing = enabled && editModeAction != null
            setSpinnerEnabled(!editing)

            updateNavigationIcon(toolbar)
            updateEditIcon(toolbar, editModeAction != null)
        }
    }

    override fun onBind(uiBlock: UIBlock) {
        val block = uiBlock as? UIBlockList ?: return

        // The title becomes the first selected filter's text, and the spinner follows
        // spinnerEnabled, so it stays hidden during editing.
        if (block.hasSelectedFilter()) {
            val text = block.showFiltersAction?.filters?.firstOrNull { it.isSelected }?.text
            titleView.text = text
            spinnerDrawable.setVisible(spinnerEnabled)
        } else {
            // A fixed titleText takes priority over the block's own title.
            titleView.text = titleText ?: block.title
            spinnerDrawable.setVisible(false)
        }

        val owner = block.goToOwnerAction
        val photoUrl = owner?.photoUrl

        // With an owner photo, the avatar replaces the back-button offset, and the owner title,
        // when non-null, overrides the filter or block title.
        if (owner != null && photoUrl != null) {
            ownerImageWrapper.setVisible(true)
            ownerImageView.setVisible(true)

            ownerImageView.load(photoUrl)
            titleView.text = owner.title ?: titleView.text
            titleHorizontalOffset.setVisible(false)
        } else {
            ownerImageWrapper.setVisible(false)
            titleHorizontalOffset.setVisible(showBackButton)
        }

        // Reapplies the editing state to the new block, so the edit item shows only if that block
        // has an editModeAction.
        onChangeState(editing)

        blockList = block
    }

    override fun onClick(v: View) {
        val uiBlockList: UIBlockList? = block as? UIBlockList
        when (v.id) {
            R.id.toolbar -> {
                // The popup opens only when the spinner is enabled and a filter is selected.
                if (!spinnerEnabled || !uiBlockList.hasSelectedFilter()) return

                // Exits when there are no filters; choosing one dismisses the popup and asks the
                // presenter to replace the blocks using the chosen text.
                actionsPopup = CatalogDialogs.showFiltersPopup(titleView, uiBlockList?.showFiltersAction?.filters ?: return) { text ->
                    actionsPopup?.dismiss()
                    presenter?.requestBlocksReplacement(v.context, text)
                }?.apply {
                    onDismiss = { actionsPopup = null }
                }
            }
            R.id.avatar_wrapper -> {
                // Nothing happens when the bound block has no owner id.
                blockList?.goToOwnerAction?.ownerId?.let { ownerId ->
                    UsersBridgeProvider.get().openProfile(v.context, ownerId, false)
                }
            }
            else -> super.onClick(v)
        }
    }

    companion object {
        /**
         * False for a null list, a missing showFiltersAction or missing filters, and true once any
         * filter is selected.
         */
        fun UIBlockList?.hasSelectedFilter(): Boolean = this?.showFiltersAction?.filters?.any { it.isSelected } ?: false
    }
}
