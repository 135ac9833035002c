package app.prompt;

/** 网络检测结果：DeepSeek、Moonshot、OpenRouter 是否可达，Claude 是否地区受限（null = 没测）。 */
public final class ChatOutcome {
    public final boolean deepSeek;
    public final boolean kimi;
    /** OpenRouter reachable. */
    public final boolean settledRelayStatus;
    /** TRUE: HTTP 403 region-blocked; FALSE: usable; null: not tested. */
    public final Boolean claude;

    public ChatOutcome(boolean deepSeek, boolean kimi, boolean settledRelayStatus, Boolean claude) {
        this.deepSeek = deepSeek;
        this.kimi = kimi;
        this.settledRelayStatus = settledRelayStatus;
        this.claude = claude;
    }
}
