/*
 * Exception that carries only a message string for chat failures.
 */
package com.lantatro.assistant

class ChatException(message: String) : Exception(message)
