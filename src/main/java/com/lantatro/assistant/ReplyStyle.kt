/*
 * One reply style, whose systemPrompt is stored under "prompt" in custom JSON.
 */
package com.lantatro.assistant

data class ReplyStyle(val key: String, val displayName: String, val systemPrompt: String)
