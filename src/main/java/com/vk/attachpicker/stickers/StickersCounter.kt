package com.vk.attachpicker.stickers

/**
 * Counts the stickers of each kind a story or photo already holds, for the dialogs that add more.
 */
interface StickersCounter
