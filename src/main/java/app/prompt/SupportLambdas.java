package app.prompt;

import kotlin.jvm.functions.Function1;

/** Lambdas shared by ChatSupport. */
public final class SupportLambdas {
    /**
     * One byte as two lowercase hex digits. The device id is made with it, so it must never change.
     */
    public static final Function1<Byte, CharSequence> BYTE_FORMAT = b -> String.format("%02x", b & 0xff);

    private SupportLambdas() {
    }
}
