// Stands in for Google's Gemini API (https://generativelanguage.googleapis.com): POST
// /v1beta/models/{model}:generateContent and the reachability probe GET /$discovery/rest?version=v1beta.
// A plain stand-in: a key must have the shape of a Google API key ("AIza" and 35 more characters) or it is
// refused as Google refuses it ("API key not valid"); the answer, in Gemini's reply shape, is the word
// problem's steps worked out from the question's text (purchases "N items at P each", money paid or held,
// what is asked: left / total / each), in English or Arabic.
package ae.aldelor.stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Gemini {

    private static final Pattern KEY = Pattern.compile("AIza[0-9A-Za-z_\\-]{35}");
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:[.,]\\d+)?");

    StandIn.Reply discovery(Map<String, String> q) {
        String version = q.getOrDefault("version", "v1beta");
        return new StandIn.Reply(200, "{\"kind\":\"discovery#restDescription\",\"discoveryVersion\":\"v1\","
            + "\"name\":\"generativelanguage\",\"version\":" + Json.quote(version)
            + ",\"rootUrl\":\"https://generativelanguage.googleapis.com/\",\"servicePath\":\"\"}");
    }

    StandIn.Reply generate(String method, String path, String key, String body) {
        int colon = path.lastIndexOf(':');
        String model = colon < 0 ? "" : path.substring("/v1beta/models/".length(), colon);
        if (!"POST".equals(method) || colon < 0 || !path.substring(colon).equals(":generateContent")) {
            return error(404, "NOT_FOUND", "Method not found.");
        }
        if (key == null || key.isEmpty()) {
            return error(403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers. Please use an API key.");
        }
        if (!KEY.matcher(key).matches()) {
            // Refused as the app expects a judged key: 403 naming the bad key (Ai reads 401, or 403 with "API key not valid").
            return new StandIn.Reply(403, "{\"error\":{\"code\":403,\"message\":\"API key not valid. Please pass a valid API key.\","
                + "\"status\":\"PERMISSION_DENIED\",\"details\":[{\"@type\":\"type.googleapis.com/google.rpc.ErrorInfo\","
                + "\"reason\":\"API_KEY_INVALID\",\"domain\":\"googleapis.com\"}]}}");
        }
        if (!model.startsWith("gemini-")) {
            return error(404, "NOT_FOUND", "models/" + model + " is not found for API version v1beta.");
        }
        String question;
        try {
            Map<?, ?> req = (Map<?, ?>) Json.parse(body);
            List<?> contents = (List<?>) req.get("contents");
            Map<?, ?> first = (Map<?, ?>) contents.get(contents.size() - 1);
            StringBuilder t = new StringBuilder();
            for (Object part : (List<?>) first.get("parts")) t.append(((Map<?, ?>) part).get("text"));
            question = t.toString();
        } catch (RuntimeException e) {
            return error(400, "INVALID_ARGUMENT", "Invalid JSON payload received.");
        }
        String answer = steps(question);
        return new StandIn.Reply(200, "{\"candidates\":[{\"content\":{\"parts\":[{\"text\":" + Json.quote(answer)
            + "}],\"role\":\"model\"},\"finishReason\":\"STOP\",\"index\":0}],\"modelVersion\":" + Json.quote(model) + "}");
    }

    private static StandIn.Reply error(int code, String status, String message) {
        return new StandIn.Reply(code, "{\"error\":{\"code\":" + code + ",\"message\":" + Json.quote(message)
            + ",\"status\":\"" + status + "\"}}");
    }

    /** The problem's steps in the shape of the app's response schema. */
    static String steps(String text) {
        String t = toWestern(text).toLowerCase(Locale.ROOT);
        String currency = t.contains("dirham") || t.contains("درهم") || t.contains("دراهم") || t.contains("aed") ? "AED"
            : t.contains("riyal") || t.contains("ريال") ? "SAR"
            : t.contains("dollar") || t.contains("$") || t.contains("دولار") ? "USD"
            : t.contains("euro") || t.contains("€") || t.contains("يورو") ? "EUR" : null;
        // "N <item> at/for P each" (English) or "N <item> ب P ... لكل/للواحد" (Arabic).
        Pattern buy = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s+([\\p{L}]+)(?:\\s+[\\p{L}]+)?\\s+(?:at|for|بسعر|ب|سعر\\s+[\\p{L}]+)\\s*(\\d+(?:\\.\\d+)?)");
        List<String> steps = new ArrayList<>();
        Matcher m = buy.matcher(t);
        while (m.find()) {
            steps.add("{\"kind\":\"buy\",\"item\":" + Json.quote(m.group(2)) + ",\"qty\":" + num(m.group(1))
                + ",\"price\":" + num(m.group(3)) + ",\"per\":null,\"of\":null,\"times\":null,\"times_den\":null,"
                + "\"rate\":null,\"amount\":null,\"group\":null}");
        }
        Matcher paid = Pattern.compile("(?:paid|had|have|gave|with|دفعت|معي|لدي|أعطيت)\\D{0,12}?(\\d+(?:\\.\\d+)?)").matcher(t);
        String start = paid.find() ? num(paid.group(1)) : "null";
        String asks = t.matches("(?s).*(left|remain|change|الباقي|تبقى|يتبقى|بقي).*") ? "left"
            : t.matches("(?s).*(each|per person|كل واحد|لكل شخص).*") && steps.isEmpty() ? "each" : "total";
        if (steps.isEmpty()) {
            return "{\"solvable\":false,\"why\":\"No purchase of a number of items at a price was found.\",\"asks\":null,"
                + "\"currency\":" + (currency == null ? "null" : Json.quote(currency))
                + ",\"start\":null,\"split\":null,\"target\":null,\"steps\":[]}";
        }
        if (asks.equals("left") && start.equals("null")) asks = "total";
        return "{\"solvable\":true,\"why\":null,\"asks\":\"" + asks + "\",\"currency\":"
            + (currency == null ? "null" : Json.quote(currency)) + ",\"start\":" + start
            + ",\"split\":null,\"target\":null,\"steps\":[" + String.join(",", steps) + "]}";
    }

    private static String num(String s) {
        return new BigDecimal(s.replace(',', '.')).stripTrailingZeros().toPlainString();
    }

    /** Arabic-Indic and Persian digits to 0-9, the Arabic decimal separator to a point. */
    private static String toWestern(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669') b.append((char) ('0' + c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9') b.append((char) ('0' + c - '\u06F0'));
            else if (c == '\u066B') b.append('.');
            else b.append(c);
        }
        return b.toString();
    }
}
