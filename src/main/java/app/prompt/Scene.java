/*
 * Immutable scene made of subtext and advice text plus five lists (stable, and push and bold
 * variants for male and female), compared, hashed and printed by value.
 */
package app.prompt;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringFormatter;

import java.util.List;

public final class Scene {
    public final String subtext;
    public final String advice;
    public final List stable;
    public final List pushMale;
    public final List boldMale;
    public final List pushFemale;
    public final List boldFemale;

    /**
     * Nothing is null-checked, yet hashCode dereferences subtext and all five lists. These must be
     * non-null for a Scene to be hashed or used as a map key.
     */
    public Scene(String subtext, String advice, List stable, List pushMale, List boldMale, List pushFemale, List boldFemale) {
        this.subtext = subtext;
        this.advice = advice;
        this.stable = stable;
        this.pushMale = pushMale;
        this.boldMale = boldMale;
        this.pushFemale = pushFemale;
        this.boldFemale = boldFemale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scene)) {
            return false;
        }
        Scene scene = (Scene) obj;
        return Intrinsics.areEqual(this.subtext, scene.subtext) && Intrinsics.areEqual(this.advice, scene.advice) && Intrinsics.areEqual(this.stable, scene.stable) && Intrinsics.areEqual(this.pushMale, scene.pushMale) && Intrinsics.areEqual(this.boldMale, scene.boldMale) && Intrinsics.areEqual(this.pushFemale, scene.pushFemale) && Intrinsics.areEqual(this.boldFemale, scene.boldFemale);
    }

    @Override
    public final int hashCode() {
        // The fold follows field order: subtext, advice, stable, pushMale, boldMale, pushFemale,
        // boldFemale, with a multiply by 31 between steps.
        return this.boldFemale.hashCode() + ((this.pushFemale.hashCode() + ((this.boldMale.hashCode() + ((this.pushMale.hashCode() + ((this.stable.hashCode() + StringFormatter.mixHash(this.advice, this.subtext.hashCode() * 31, 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The text form uses the short labels pushM, boldM, pushF and boldF instead of the field
        // names, which matters to anything that searches output by name.
        return "Scene(subtext=" + this.subtext + ", advice=" + this.advice + ", stable=" + this.stable + ", pushM=" + this.pushMale + ", boldM=" + this.boldMale + ", pushF=" + this.pushFemale + ", boldF=" + this.boldFemale + ')';
    }
}
