/*
 * Stands in for the outside servers the app talks to, on 127.0.0.1:
 * - the app's relay (licence and quota server): /relay/v1/chat/completions (the free LLM route,
 *   counted per X-Device-Id), /api/app_config, /api/free_quota (always answered unpaid),
 *   /api/activate (always refuses: no licence is ever granted here), /api/tts (speech);
 * - an OpenAI-compatible LLM provider reached with the user's own key: /chat/completions and
 *   /v1/chat/completions.
 * The model's answers are composed from each request (its chat lines and the JSON shape the prompt
 * asks for); speech is a tone sequence whose length follows the text.
 * Start: StandInServer.start(freeQuota), then point the JVM property "assistant.relay" at baseUrl().
 */
package com.lantatro.assistant.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final int freeQuota;
    private final Map<String, AtomicInteger> usedByDevice = new ConcurrentHashMap<>();
    private final AtomicInteger llmRequests = new AtomicInteger();
    private volatile String lastRequestBody = "";
    private volatile String appConfig = "{\"presets\":{\"categories\":[],\"add\":[],\"hide\":[]},"
            + "\"backends\":{\"deepseek\":{\"default\":\"deepseek-chat\",\"models\":["
            + "{\"id\":\"deepseek-chat\",\"label\":\"DeepSeek V3\"},{\"id\":\"deepseek-reasoner\",\"label\":\"DeepSeek R1\"}]}}}";

    private StandInServer(int freeQuota) throws IOException {
        this.freeQuota = freeQuota;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1 that allows each device {@code freeQuota} free relay requests. */
    public static StandInServer start(int freeQuota) {
        try {
            StandInServer s = new StandInServer(freeQuota);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Chat-completion requests received so far (relay and own key). */
    public int requestCount() {
        return llmRequests.get();
    }

    /** The body of the last chat-completion request. */
    public String lastRequestBody() {
        return lastRequestBody;
    }

    /** Replaces the JSON that /api/app_config serves. */
    public void setAppConfig(String json) {
        this.appConfig = json;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 20);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String device = ex.getRequestHeaders().getFirst("X-Device-Id");
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/relay/v1/chat/completions")) {
                if (device == null || device.trim().isEmpty()) {
                    sendJson(ex, 401, error("缺少设备标识"));
                    return;
                }
                AtomicInteger used = usedByDevice.computeIfAbsent(device, d -> new AtomicInteger());
                if (used.incrementAndGet() > freeQuota) {
                    used.decrementAndGet();
                    sendJson(ex, 402, error("免费次数已用完（" + freeQuota + " 次），开通会员或买断后继续使用"));
                    return;
                }
                chatCompletion(ex, body);
            } else if (path.equals("/chat/completions") || path.equals("/v1/chat/completions")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // Unlike an OpenAI-compatible provider, which checks the key against its accounts,
                // this stub accepts any non-empty Bearer token except "free". Only an empty or
                // "free" token gets the 401 with OpenAI's "Incorrect API key provided" message.
                if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()
                        || auth.substring(7).trim().equals("free")) {
                    sendJson(ex, 401, error("Incorrect API key provided"));
                    return;
                }
                chatCompletion(ex, body);
            } else if (path.equals("/api/app_config")) {
                sendJson(ex, 200, appConfig);
            } else if (path.equals("/api/free_quota")) {
                if (device == null || device.trim().isEmpty()) {
                    sendJson(ex, 400, error("缺少设备标识"));
                    return;
                }
                AtomicInteger used = usedByDevice.computeIfAbsent(device, d -> new AtomicInteger());
                sendJson(ex, 200, new JSONObject().put("key_unlocked", false).put("relay_expires", 0)
                        .put("used", used.get()).put("limit", freeQuota).toString());
            } else if (path.equals("/api/activate")) {
                // No licence exists here: every code is refused, unsigned, with a message only.
                sendJson(ex, 200, new JSONObject().put("msg", "激活码无效或已被使用").toString());
            } else if (path.equals("/api/tts")) {
                String text = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("text");
                send(ex, 200, "audio/wav", toneWav(text));
            } else {
                sendJson(ex, 404, error("not found: " + path));
            }
        } catch (Exception e) {
            sendJson(ex, 400, error(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void chatCompletion(HttpExchange ex, byte[] body) throws Exception {
        String raw = new String(body, StandardCharsets.UTF_8);
        llmRequests.incrementAndGet();
        lastRequestBody = raw;
        JSONObject request = new JSONObject(raw);
        StringBuilder system = new StringBuilder();
        String user = "";
        // Any model id is accepted and echoed back. The OpenAI API answers an unknown model with
        // an error instead.
        JSONArray messages = request.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            String text = textOf(m.opt("content"));
            if ("system".equals(m.optString("role"))) {
                system.append(text).append('\n');
            } else if ("user".equals(m.optString("role"))) {
                user = text;
            }
        }
        String content = compose(system.toString(), user);
        // The answer is always one non-streamed choice that ends with "stop". A "stream" field in
        // the request is ignored, and no "created" or "usage" fields are sent. The OpenAI API
        // streams server-sent events when asked to and reports token usage.
        JSONObject answer = new JSONObject()
                .put("id", "chatcmpl-" + llmRequests.get())
                .put("object", "chat.completion")
                .put("model", request.optString("model"))
                .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("finish_reason", "stop")
                        .put("message", new JSONObject().put("role", "assistant").put("content", content))));
        sendJson(ex, 200, answer.toString());
    }

    /** The model's answer, in the shape the prompt asks for, made from the chat lines it was given. */
    static String compose(String system, String user) throws Exception {
        String prompt = system + "\n" + user;
        List<String> theirs = new ArrayList<>();
        List<String> mine = new ArrayList<>();
        Matcher m = Pattern.compile("^\\s*\\[(我|对方)\\]\\s*[：:]?\\s*(.+)$", Pattern.MULTILINE).matcher(user);
        while (m.find()) {
            (m.group(1).equals("我") ? mine : theirs).add(m.group(2).trim());
        }
        String last = theirs.isEmpty() ? "" : theirs.get(theirs.size() - 1);
        String topic = last.isEmpty() ? "今天" : shorten(last, 8);
        if (prompt.contains("\"replies\"")) {
            String want = field(user, "我想表达的意思");
            String style = field(user, "回复风格");
            String hook = want.isEmpty() ? "" : "，" + want;
            JSONArray replies = new JSONArray()
                    .put(reply("稳", "先接住「" + topic + "」" + styled(style), "「" + topic + "」我懂，你慢慢说" + hook, "镜像复述"))
                    .put(reply("推", "顺着话头往前一步" + styled(style), "说到" + topic + "，我也正想问你" + hook + "，你怎么看？", "开放式提问"))
                    .put(reply("大胆", "留个悬念让对方接" + styled(style), "先不聊" + topic + "了" + hook + "，我有件事只想跟你说😏", "留钩子"));
            JSONArray intents = new JSONArray().put("接住" + shorten(topic, 4)).put("约下次").put("多了解ta");
            return new JSONObject()
                    .put("subtext", last.isEmpty() ? "还没聊起来，第一句要有记忆点" : "对方说「" + last + "」，是在试探你的反应")
                    .put("advice", "先回应「" + topic + "」，再抛一个好接的话头")
                    .put("intents", intents).put("replies", replies).toString();
        }
        if (prompt.contains("\"coach\"")) {
            if (mine.isEmpty() || !user.trim().endsWith(mine.get(mine.size() - 1))) {
                String background = field(system, "背景");
                return new JSONObject().put("reply", background.isEmpty() ? "嗯？找我有事吗"
                                : "嗯？是想说「" + shorten(background, 10) + "」那件事吗")
                        .put("coach", "").put("score", -1).toString();
            }
            String line = mine.get(mine.size() - 1);
            int score = Math.min(95, 30 + line.length() * 4 + (line.contains("？") || line.contains("?") ? 15 : 0));
            String reply = score >= 60 ? "哈哈，你说「" + shorten(line, 8) + "」还挺有意思，然后呢？" : "哦。";
            String coach = score >= 60 ? "「" + shorten(line, 10) + "」接得自然，还留了话头，继续保持。"
                    : "「" + line + "」太短太平，对方没法接，多给一点信息或抛个问题。";
            return new JSONObject().put("reply", reply).put("coach", coach).put("score", score).toString();
        }
        if (prompt.contains("JSON") && (prompt.contains("数组") || prompt.contains("[\""))) {
            return new JSONArray().put("「" + topic + "」我懂，你慢慢说")
                    .put("说到" + topic + "，你怎么看？").put("先不聊" + topic + "了，我有件事想跟你说").toString();
        }
        if (theirs.isEmpty() && mine.isEmpty()) {
            return user.trim().isEmpty() ? "你好" : "收到：" + shorten(user.trim(), 20);
        }
        return "关系：聊过 " + (theirs.size() + mine.size()) + " 句，对方常提「" + shorten(theirs.isEmpty() ? mine.get(0) : theirs.get(0), 10) + "」\n"
                + "喜好与雷区：不详\n"
                + "进展：最近聊到「" + shorten(last.isEmpty() ? mine.get(mine.size() - 1) : last, 12) + "」";
    }

    private static JSONObject reply(String strategy, String tip, String text, String craft) throws Exception {
        return new JSONObject().put("strategy", strategy).put("tip", tip).put("text", text).put("craft", craft);
    }

    private static String styled(String style) {
        return style.isEmpty() ? "" : "，按「" + style + "」来";
    }

    /** The value after "label：" on one line of the prompt, or "". */
    private static String field(String text, String label) {
        Matcher m = Pattern.compile("^" + Pattern.quote(label) + "[：:](.*)$", Pattern.MULTILINE).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String shorten(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n);
    }

    private static String textOf(Object content) {
        if (content instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            JSONArray parts = (JSONArray) content;
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.optJSONObject(i);
                if (part != null && "text".equals(part.optString("type"))) {
                    sb.append(part.optString("text")).append('\n');
                }
            }
            return sb.toString();
        }
        return content == null || content == JSONObject.NULL ? "" : content.toString();
    }

    /** 16 kHz mono 16-bit WAV: one short tone per character (pitch from the character), a pause for punctuation. */
    static byte[] toneWav(String text) {
        int rate = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        text.codePoints().forEach(cp -> {
            boolean voiced = Character.isLetterOrDigit(cp);
            double freq = 180 + (cp % 32) * 15;
            int n = rate * (voiced ? 120 : 200) / 1000;
            for (int i = 0; i < n; i++) {
                double env = Math.min(1.0, Math.min(i, n - i) / 160.0);
                short v = voiced ? (short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000 * env) : 0;
                pcm.write(v & 0xff);
                pcm.write((v >> 8) & 0xff);
            }
        });
        byte[] data = pcm.toByteArray();
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        return b.array();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
