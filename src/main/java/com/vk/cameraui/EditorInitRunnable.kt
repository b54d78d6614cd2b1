/*
 * Loads the stickers for a story box, sized to the editor view, and sets them on its drawing view.
 * Nothing happens if there is no editor view.
 */
package com.vk.cameraui

import com.vk.dto.stories.model.web.StoryBox

class EditorInitRunnable(private val presenter: CameraUIPresenter, private val box: StoryBox) : Runnable {
    override fun run() {
        val editorView = presenter.view.positions.getEditorView()
        editorView?.let { editor ->
            presenter.showStickers(box, editor.width, editor.height) { stickers ->
                presenter.params.storyBox = null
                editor.stickersDrawingView.setStickers(stickers)
            }
        }
    }
}
