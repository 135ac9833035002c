package app.prompt;

import java.util.List;

/** 一个大模型通道：id、名称、完整 chat/completions 地址、默认模型、Key 提示、申请页、可选模型。 */
public final class BackendConfig {
    public final String id;
    public final String displayName;
    /** Stored verbatim as base_url, so it is a full chat-completions URL. */
    public final String baseUrl;
    public final String defaultModel;
    public final String keyHint;
    public final String signupUrl;
    public final List<ModelOption> models;

    public BackendConfig(String id, String displayName, String baseUrl, String defaultModel, String keyHint, String signupUrl, List<ModelOption> models) {
        this.id = id;
        this.displayName = displayName;
        this.baseUrl = baseUrl;
        this.defaultModel = defaultModel;
        this.keyHint = keyHint;
        this.signupUrl = signupUrl;
        this.models = models;
    }

    @Override
    public final String toString() {
        return this.displayName;
    }
}
