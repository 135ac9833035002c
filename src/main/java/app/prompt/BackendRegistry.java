package app.prompt;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 内置大模型通道；远端配置只覆盖同 id 的默认模型和模型列表。 */
public final class BackendRegistry {
    public static final List<BackendConfig> backends = Collections.unmodifiableList(Arrays.asList(
            new BackendConfig("deepseek", "DeepSeek", "https://api.deepseek.com/chat/completions", "deepseek-chat", "sk-…",
                    "https://platform.deepseek.com/api_keys", Arrays.asList(
                    new ModelOption("deepseek-chat", "DeepSeek V3（快）"),
                    new ModelOption("deepseek-reasoner", "DeepSeek R1（深度思考）"))),
            new BackendConfig("openrouter", "OpenRouter", "https://openrouter.ai/api/v1/chat/completions", "anthropic/claude-haiku-4.5", "sk-or-…",
                    "https://openrouter.ai/keys", Arrays.asList(
                    new ModelOption("anthropic/claude-haiku-4.5", "Claude Haiku 4.5"),
                    new ModelOption("anthropic/claude-sonnet-4.6", "Claude Sonnet 4.6"),
                    new ModelOption("x-ai/grok-4.1-fast", "Grok 4.1 Fast"),
                    new ModelOption("moonshotai/kimi-k2", "Kimi K2"))),
            new BackendConfig("moonshot", "Kimi（月之暗面）", "https://api.moonshot.cn/v1/chat/completions", "kimi-k2-0905-preview", "sk-…",
                    "https://platform.moonshot.cn/console/api-keys", Arrays.asList(
                    new ModelOption("kimi-k2-0905-preview", "Kimi K2"),
                    new ModelOption("moonshot-v1-32k", "Moonshot v1 32k"))),
            new BackendConfig("doubao", "豆包（火山方舟）", "https://ark.cn-beijing.volces.com/api/v3/chat/completions", "doubao-seed-1-6-250615", "火山方舟 API Key",
                    "https://console.volcengine.com/ark", Arrays.asList(
                    new ModelOption("doubao-seed-1-6-250615", "Doubao Seed 1.6"))),
            new BackendConfig("qwen", "通义千问", "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions", "qwen-plus", "sk-…",
                    "https://dashscope.console.aliyun.com/apiKey", Arrays.asList(
                    new ModelOption("qwen-plus", "Qwen Plus"),
                    new ModelOption("qwen-max", "Qwen Max")))));

    private BackendRegistry() {
    }
}
