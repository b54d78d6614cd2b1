package com.vk.music.player

import java.io.Serializable

/** The audio advertisement playing between tracks. */
data class AdvertisementInfo(val duration: Int, val title: String) : Serializable
