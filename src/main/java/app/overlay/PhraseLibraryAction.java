/*
 * Wraps a FloatingService and a fixed index as a no-argument function, so opening the phrase
 * library can be handed to code that only takes a Function0.
 */
package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Opens the phrase library at index and returns Unit.
 */
public final class PhraseLibraryAction extends Lambda implements Function0 {
    public final int index;
    public final FloatingService service;

    public PhraseLibraryAction(FloatingService service, int index) {
        super(0);
        this.service = service;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        this.service.showPhraseLibrary(this.index);
        return kotlin.Unit.INSTANCE;
    }
}
