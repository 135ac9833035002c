/*
 * Exposes two fixed label lists. genders has two entries, and genderOptionsWithUnsure holds the
 * same two in the same order plus a third.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class GenderOptions {
    public static final List<String> genderOptionsWithUnsure;
    public static final List<String> genders;

    static {
        genders = CollectionsKt.listOf(new String[]{"男", "女"});
        genderOptionsWithUnsure = CollectionsKt.listOf(new String[]{"男", "女", "不确定"});
    }
}
