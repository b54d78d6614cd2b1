/*
 * Packages a contacts sync for one fixed account as a Runnable for deferred execution.
 */
package com.vk.contacts

import android.accounts.Account
import android.os.Bundle
import com.vk.core.util.AppContextHolder

internal class SyncAccountTask(
        private val account:Account
) : Runnable
{
    override fun run()
    {
        // Each run passes a new empty Bundle, so no sync extras are supplied.
        ContactsSyncAdapterService.performSync(AppContextHolder.context, account, Bundle())
    }
}
