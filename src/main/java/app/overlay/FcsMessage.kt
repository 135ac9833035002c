package app.overlay

/** One line of the chat the suggestions are made for: the app's chat message as read from the screen or the history. */
typealias FcsMessage = app.chat.ChatMessage
