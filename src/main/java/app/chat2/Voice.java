/*
 * Immutable description of one speech voice, holding an id, a display label, a female flag and a
 * short description, with equals, hashCode and toString over all four fields.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Voice {
    public final String desc;
    public final boolean female;
    public final String id;
    public final String label;

    public Voice(String id, String label, boolean female, String desc) {
        this.id = id;
        this.label = label;
        this.female = female;
        this.desc = desc;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Voice(id=");
        sb.append(this.id);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", female=");
        sb.append(this.female);
        sb.append(", desc=");
        sb.append(this.desc);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Combines the fields as ((id·31+label)·31+Boolean.hashCode(female))·31+desc. Boolean.hashCode
     * gives 1231 for true and 1237 for false, so two voices that differ only in the flag hash
     * differently. Each string field is dereferenced, so all three must be non-null.
     */
    public final int hashCode() {
        return this.desc.hashCode() + ((Boolean.hashCode(this.female) + ((this.label.hashCode() + this.id.hashCode() * 31) * 31)) * 31);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Voice)) {
            return false;
        }
        Voice voice = (Voice) obj;
        if (!Intrinsics.areEqual(this.id, voice.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, voice.label)) {
            return false;
        }
        if (this.female != voice.female) {
            return false;
        }
        return Intrinsics.areEqual(this.desc, voice.desc);
    }
}
