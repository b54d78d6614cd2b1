/*
 * Asks the service to switch a local setting on or off for the client packageName.
 */
package com.vk.audioipc.communication.model.commands.settings

import com.vk.audioipc.communication.ServiceCmd
import com.vk.music.player.LocalSetting

data class LocalSettingChangeCmd(val packageName: String, val setting: LocalSetting, val enabled: Boolean) : ServiceCmd()
