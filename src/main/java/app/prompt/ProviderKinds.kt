package app.prompt

import app.chat2.ProfileStore

/** Kotlin form of [ChatSupport.isForeignProvider]: true on the relay route and for foreign providers. */
fun isForeignProvider(settings: ProfileStore): Boolean = ChatSupport.isForeignProvider(settings)
