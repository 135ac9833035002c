/*
 * Refreshes the main screen's membership and status, then shows a renewal prompt when the given
 * expiry falls near the current time. The expiry is compared in seconds against the current clock:
 * an expiry within the next seven days warns ahead of time, and one within the past thirty days
 * reports that it has ended.
 */
package app.chat3;

import com.lantatro.assistant.ui.MainActivity;

import app.prompt.MembershipUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MembershipExpiryTask implements Runnable {
   public final MainActivity activity;
   /**
    * Expiry in seconds since the epoch, matching the seconds value computed from the clock in run.
    */
   public final long expiryTime;

   public MembershipExpiryTask(MainActivity activity, long expiryTime) {
      this.activity = activity;
      this.expiryTime = expiryTime;
   }

   @Override
   public final void run() {
      int mode = MainActivity.DEFAULT_MODE;
      MainActivity activity = this.activity;
      Intrinsics.checkNotNullParameter(activity, "$this_runCatching");
      activity.refreshMembership();
      activity.refreshStatus();
      long now = System.currentTimeMillis() / 1000;
      long expiryTime = this.expiryTime;
      // Expires within the next 7 days
      if (expiryTime <= 604800 + now && 1L + now <= expiryTime) {
         // substringBefore keeps the text before the first space of the formatted time, or the
         // whole text if it has no space.
         activity.showRenewalPrompt("会员将于 " + StringsKt.substringBefore(MembershipUtil.formatDateTime(expiryTime), " ", MembershipUtil.formatDateTime(expiryTime)) + " 到期", "现在续费，有效期自动接在到期日之后，一天不亏。");
      // Expired within the last 30 days
      } else if (now - 2592000 <= expiryTime && expiryTime < now) {
         activity.showRenewalPrompt("会员已到期", "已于 " + StringsKt.substringBefore(MembershipUtil.formatDateTime(expiryTime), " ", MembershipUtil.formatDateTime(expiryTime)) + " 到期。续费后继续使用。");
      }
   }
}
