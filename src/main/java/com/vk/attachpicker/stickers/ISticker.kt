package com.vk.attachpicker.stickers

/**
 * A sticker placed on a story or photo in the editor.
 */
interface ISticker
