// Stands in for the vendor's licence server (https://vendor.example, POST /api/licence/{op}) that
// LicenceHost's bridge `post` calls for the licence page. It ALWAYS refuses: no key is valid here.
// It reads the request (a JSON object; for "activate" the key) and says why it refuses.
package ae.aldelor.stubs;

import java.util.Map;

final class LicenceServer {

    StandIn.Reply answer(String method, String path, String body) {
        if (!"POST".equals(method)) return refuse(405, "method_not_allowed", "Use POST.");
        Object parsed;
        try {
            parsed = Json.parse(body.isEmpty() ? "{}" : body);
        } catch (RuntimeException e) {
            return refuse(400, "bad_request", "The request is not JSON.");
        }
        if (!(parsed instanceof Map)) return refuse(400, "bad_request", "The request is not a JSON object.");
        Map<?, ?> req = (Map<?, ?>) parsed;
        String op = path.substring("/api/licence/".length());
        if (op.equals("activate")) {
            Object key = req.get("key");
            if (!(key instanceof String) || ((String) key).trim().isEmpty()) {
                return refuse(400, "missing_key", "Enter a licence key.");
            }
            String k = ((String) key).trim();
            String shown = k.length() > 4 ? k.substring(0, 4) + "…" : k;
            Object app = req.get("app");
            return refuse(403, "invalid_key", "The key " + shown + " is not a valid licence key"
                + (app instanceof String ? " for " + app : "") + ".");
        }
        return refuse(403, "no_licence", "No licence is registered for this device.");
    }

    private static StandIn.Reply refuse(int status, String error, String message) {
        return new StandIn.Reply(status, "{\"ok\":false,\"error\":" + Json.quote(error)
            + ",\"message\":" + Json.quote(message) + "}");
    }
}
