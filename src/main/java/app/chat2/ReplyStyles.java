/*
 * Fixed reply-tone labels: thirteen styles in display order, and a five-entry set whose entries
 * all appear in that list.
 */
package app.chat2;

import kotlin.collections.SetsKt;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Set;

public abstract class ReplyStyles {
   public static final List styles;
   public static final Set spicyStyles;

   static {
      styles = CollectionsKt.listOf(new String[]{"更短", "更长", "更委婉", "更直接", "更主动", "更正式", "更口语", "更幽默", "更热情", "更礼貌", "更走心", "更高冷", "更俏皮"});
      spicyStyles = SetsKt.setOf(new String[]{"更短", "更委婉", "更主动", "更幽默", "更热情"});
   }
}
