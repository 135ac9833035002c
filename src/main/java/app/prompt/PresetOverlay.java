/*
 * Immutable holder of five collections (categories, icons, adult, add, hide), compared, hashed and
 * printed by value over all five.
 */
package app.prompt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PresetOverlay {
    public final List categories;
    public final Map icons;
    public final Set adult;
    public final List add;
    public final Set hide;

    /**
     * There are no null checks. categories, icons and adult may be null, and equals copes through
     * Intrinsics.areEqual, but add and hide must be non-null because hashCode calls their hashCode
     * directly. The constructor takes concrete ArrayList, LinkedHashMap and HashSet types while
     * the fields expose the interfaces.
     */
    public PresetOverlay(ArrayList categories, LinkedHashMap icons, HashSet adult, List add, Set hide) {
        this.categories = categories;
        this.icons = icons;
        this.adult = adult;
        this.add = add;
        this.hide = hide;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PresetOverlay)) {
            return false;
        }
        PresetOverlay presetOverlay = (PresetOverlay) obj;
        return Intrinsics.areEqual(this.categories, presetOverlay.categories) && Intrinsics.areEqual(this.icons, presetOverlay.icons) && Intrinsics.areEqual(this.adult, presetOverlay.adult) && Intrinsics.areEqual(this.add, presetOverlay.add) && Intrinsics.areEqual(this.hide, presetOverlay.hide);
    }

    @Override
    public final int hashCode() {
        List list = this.categories;
        int i = 0;
        // Standard 31-multiplier fold in field order, with null counting as 0: result = (((c*31 +
        // i)*31 + a)*31 + d)*31 + h, where c, i, a, d and h are the hash codes of categories,
        // icons, adult, add and hide.
        int hashCode = (list == null ? 0 : list.hashCode()) * 31;
        Map map = this.icons;
        int hashCode2 = (hashCode + (map == null ? 0 : map.hashCode())) * 31;
        Set set = this.adult;
        if (set != null) {
            i = set.hashCode();
        }
        return this.hide.hashCode() + ((this.add.hashCode() + ((hashCode2 + i) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "PresetOverlay(categories=" + this.categories + ", icons=" + this.icons + ", adult=" + this.adult + ", add=" + this.add + ", hide=" + this.hide + ')';
    }
}
