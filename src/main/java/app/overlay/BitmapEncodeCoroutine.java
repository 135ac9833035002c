/*
 * Scales a bitmap down and returns it as a Base64 JPEG string from a suspend lambda. invoke runs
 * invokeSuspend on a fresh instance made by create with the same bitmap. The source bitmap is
 * recycled whenever encoding completes, so callers must not use it afterwards.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.util.Base64;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class BitmapEncodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap bitmap;

    public BitmapEncodeCoroutine(Bitmap bitmap, Continuation completion) {
        super(2, completion);
        this.bitmap = bitmap;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BitmapEncodeCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new BitmapEncodeCoroutine(this.bitmap, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        Bitmap source = this.bitmap;
        // shrinks the image so that its longer side is at most 1280 px
        float scale = 1280f / Math.max(source.getWidth(), source.getHeight());
        Bitmap scaled;
        // A scale of 1 or more keeps the source. For example, 800 x 600 gives 1.6 and no copy,
        // while 2560 x 1440 gives 0.5 and a 1280 x 720 copy.
        if (scale < 1.0f) {
            scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), true);
        } else {
            scaled = source;
        }
        Intrinsics.checkNotNull(scaled);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 72, byteArrayOutputStream);
        // Only a separate scaled copy is recycled here, because the source is always recycled just
        // below.
        if (!(scaled == source)) {
            scaled.recycle();
        }
        source.recycle();
        // NO_WRAP keeps the output on one line with no newline characters.
        String encodeToString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        return encodeToString;
    }
}
