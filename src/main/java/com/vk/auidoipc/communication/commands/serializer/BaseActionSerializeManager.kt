/*
 * Single shared serializer for ServiceAction messages. The action is stored whole as a
 * Serializable, and a registration's Messenger travels as a Parcelable under its own key.
 */
package com.vk.auidoipc.communication.commands.serializer

import android.os.Bundle
import android.os.Messenger
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.model.commands.service.RegisterOnServiceCmd
import com.vk.audioipc.core.SerializeManager

/**
 * Puts an action into a message bundle as a serialized object; a registration's reply messenger goes beside it.
 */
class BaseActionSerializeManager private constructor() : SerializeManager<ServiceAction> {

    override fun serialize(action: ServiceAction) = Bundle().apply {
        // The messenger is @Transient, so Java serialization leaves it out; it is added beside the
        // action instead.
        putSerializable(ACTION, action)
        (action.cmd as? RegisterOnServiceCmd)?.messenger?.let { putParcelable(MESSENGER, it) }
    }

    override fun deserialize(bundle: Bundle): ServiceAction {
        // Set before reading, so the bundle can resolve this library's classes.
        bundle.classLoader = javaClass.classLoader
        // After reading, the messenger is put back on a registration; if the key is absent, it
        // becomes null.
        @Suppress("DEPRECATION")
        val action = bundle.getSerializable(ACTION) as ServiceAction
        (action.cmd as? RegisterOnServiceCmd)?.messenger = bundle.getParcelable<Messenger>(MESSENGER)
        return action
    }

    companion object {
        private const val ACTION = "action"
        private const val MESSENGER = "messenger"
        private val instance = BaseActionSerializeManager()

        fun getInstance() = instance
    }
}
