package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import l1.a_2;

import m1.g_2;

/**
 * Opens the phrase library at index and returns Z0.g_2.c.
 */
public final class PhraseLibraryAction extends g_2 implements a_2 {
    public final int index;
    public final FloatingService service;

    public PhraseLibraryAction(FloatingService service, int index) {
        super(0);
        this.service = service;
        this.index = index;
    }

    @Override
    public final Object a() {
        this.service.showPhraseLibrary(this.index);
        return Z0.g_2.c;
    }
}
