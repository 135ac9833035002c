/*
 * Lets the floating service and MainActivity share one click listener, with kind fixing how target
 * and payload are cast. Kind 0 hands off to FloatingService.onAdvToggleClick. Kind 1 copies
 * payload text to the clipboard under the label "phrase" and confirms with a toast. Any other kind
 * toggles an advanced block and rewrites its header text. A target or payload of the wrong type
 * for its kind fails the cast only at click time.
 */
package app.overlay

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lantatro.assistant.overlay.FloatingService
import com.lantatro.assistant.ui.MainActivity

/**
 * FloatingService / MainActivity 共用的点击分发器，按 kind 选择行为。
 */
internal class OverlayClickListener(
    private val target: KeyEvent.Callback,  // 被点击逻辑操作的 View 或 Activity
    private val payload: Any,               // 点击时用到的值（FloatingService / String / TextView）
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> FloatingService.onAdvToggleClick(target as LinearLayout, payload as FloatingService, v)
            1 -> { val ctx = target as MainActivity; val msg = payload as String
                val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("phrase", msg))
                Toast.makeText(ctx, "已复制，去聊天里粘贴", Toast.LENGTH_SHORT).show() }
            // 高级块收纳：点标题切换显隐并改箭头文字。
            else -> { val adv = target as LinearLayout
                // Any state other than VISIBLE counts as hidden, so an INVISIBLE or GONE block
                // becomes VISIBLE with the ▾ collapse text.
                val show = adv.visibility != View.VISIBLE
                adv.visibility = if (show) View.VISIBLE else View.GONE
                (payload as TextView).text = if (show) "▾ 高级（情境 / 性格 / 说话范例）—— 点此收起"
                               else "▸ 高级（可选）：情境 / 性格 / 说话范例" }
        }
    }
}
