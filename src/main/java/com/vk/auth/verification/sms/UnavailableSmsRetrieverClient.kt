package com.vk.auth.verification.sms

import android.content.Context
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The SMS reader where Play Services is absent: it reads nothing, so the code is typed by hand.
 */
internal class UnavailableSmsRetrieverClient(context: Context) : SmsRetrieverClient(context) {

    override fun startSmsRetriever(): Task<Void> = unavailable()

    override fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void> = unavailable()

    /**
     * Every call gives a task that has already failed with SERVICE_MISSING, so failure listeners
     * run and no SMS is read.
     */
    private fun unavailable(): Task<Void> = Tasks.forException(ApiException(Status(ConnectionResult.SERVICE_MISSING)))
}
