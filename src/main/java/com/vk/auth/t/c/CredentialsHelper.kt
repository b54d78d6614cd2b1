/*
 * Maps the username to the credential's id and keeps the password as it is in both directions, so
 * a credential built by toCredential reads back the same through fromCredential.
 */
package com.vk.auth.t.c

import com.google.android.gms.auth.api.credentials.Credential
import com.vk.auth.api.models.AuthCredentials

/**
 * Converts between the app's credentials and Smart Lock's.
 */
internal object CredentialsHelper {

    fun toCredential(credentials: AuthCredentials): Credential =
        Credential.Builder(credentials.username).setPassword(credentials.password).build()

    fun fromCredential(credential: Credential) = AuthCredentials(credential.id, credential.password)
}
