package app.prompt

/**
 * The relay or the provider refused the request (free quota used up, membership expired, key
 * refused). The message is the server's own when it gave one.
 */
class ReplyException(message: String? = null) : Exception(message)
