/*
 * Resolved provider settings, including the decrypted API key, built by AppPrefs.getProvider.
 */
package com.lantatro.assistant

data class ProviderSettings(
    val key: String,
    val displayName: String,
    val baseUrl: String,
    val model: String,
    val apiKey: String
)
