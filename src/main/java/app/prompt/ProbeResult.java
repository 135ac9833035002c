package app.prompt;

/** 网络检测结果：DeepSeek、Moonshot、OpenRouter 是否可达，Claude 是否地区受限（null = 没测）。 */
public final class ProbeResult {
    public final boolean deepSeek;
    public final boolean kimi;
    /** OpenRouter reachable. */
    public final boolean openRouter;
    /** TRUE: HTTP 403 region-blocked; FALSE: usable; null: not tested. */
    public final Boolean claude;

    public ProbeResult(boolean deepSeek, boolean kimi, boolean openRouter, Boolean claude) {
        this.deepSeek = deepSeek;
        this.kimi = kimi;
        this.openRouter = openRouter;
        this.claude = claude;
    }
}
