/*
 * Immutable record of five text fields with value semantics: equals, hashCode and toString each
 * cover name, psychology, skills, formula and kind, so two instances built from equal strings
 * behave as the same key in a map or set.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Playbook {
    public final String formula;
    public final String kind;
    public final String name;
    public final String psychology;
    public final String skills;

    public Playbook(String name, String psychology, String skills, String formula, String kind) {
        this.name = name;
        this.psychology = psychology;
        this.skills = skills;
        this.formula = formula;
        this.kind = kind;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Playbook(name=");
        sb.append(this.name);
        sb.append(", psychology=");
        sb.append(this.psychology);
        sb.append(", skills=");
        sb.append(this.skills);
        sb.append(", formula=");
        sb.append(this.formula);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Folds the fields in the order name, psychology, skills, formula, kind, multiplying the
     * running value by 31 before each addition:
     * (((name·31+psychology)·31+skills)·31+formula)·31+kind. It calls hashCode on every field, so
     * it needs all five non-null, while equals accepts nulls through Intrinsics.areEqual.
     */
    public final int hashCode() {
        int result = ((this.name.hashCode() * 31) + this.psychology.hashCode()) * 31;
        result = (result + this.skills.hashCode()) * 31;
        return this.kind.hashCode() + ((result + this.formula.hashCode()) * 31);
    }

    /**
     * Compares the fields in declaration order and stops at the first mismatch.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Playbook)) {
            return false;
        }
        Playbook playbook = (Playbook) obj;
        if (!Intrinsics.areEqual(this.name, playbook.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.psychology, playbook.psychology)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.skills, playbook.skills)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.formula, playbook.formula)) {
            return false;
        }
        return Intrinsics.areEqual(this.kind, playbook.kind);
    }
}
