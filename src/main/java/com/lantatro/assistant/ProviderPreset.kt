/*
 * Fixed defaults for one provider: lookup key, display name, URL and model.
 */
package com.lantatro.assistant

data class ProviderPreset(
    val key: String,
    val displayName: String,
    val baseUrl: String,
    val model: String
)
