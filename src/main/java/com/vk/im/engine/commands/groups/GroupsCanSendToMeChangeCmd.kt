package com.vk.im.engine.commands.groups

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.base.BaseImEngineCmd
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.jobs.groups.GroupCanSendAnyToMeChangeJob
import com.vk.im.engine.models.groups.GroupCanSendToMePending

/**
 * Задача постановить команду на запуск фонового процесса на изменение статусов получения сообщений от сообщества
 * @see GroupCanSendAnyToMeChangeJob
 */
data class GroupsCanSendToMeChangeCmd(
    private val groupId: Int,
    private val canSendAnyToMe: Boolean
) : BaseImEngineCmd<Boolean>() {

    companion object {
        private val CLASS_NAME: String = GroupsCanSendToMeChangeCmd::class.java.simpleName
    }

    override fun onExecute(env: ImEnvironment): Boolean {
        if (Validation.isValidGroupId(groupId)) {

            // убираем конфликтующие фоновые процессы
            env.jobManager.cancel("old msg receive enabled, because user sent message") { job ->
                job is GroupCanSendAnyToMeChangeJob
                        && job.groupId == groupId
            }

            // сохраняем признак того, что user сам поменял признак
            val userChanged: GroupCanSendToMePending = GroupCanSendToMePending(groupId, canSendAnyToMe)
            // The pending state is written before the job is submitted, so the job finds the new
            // value when it runs.
            env.storageManager.groups.putCanSendToMePending(userChanged)

            // ставим задачу на изменение признака
            val job: GroupCanSendAnyToMeChangeJob = GroupCanSendAnyToMeChangeJob(groupId)
            env.jobManager.submit(job)

            // Listeners are told after storage changes, so a reload shows the pending value.
            env.events.notifyGroupChanged(CLASS_NAME, groupId)
        } else {
            // An invalid id fails before any job is cancelled or any state is written.
            throw IllegalArgumentException("Illegal groupId value: $groupId")
        }
        return true
    }
}
