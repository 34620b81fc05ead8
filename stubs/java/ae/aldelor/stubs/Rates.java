// Stands in for the currency-rate services: open.er-api.com (GET /v6/latest/{BASE}) and its fallback
// latest.currency-api.pages.dev (GET /v1/currencies/{base}.json). It holds one table of rates against
// the US dollar and computes every other base from it (cross rates, the base at 1), stamped with the
// start of the current UTC day as the providers' daily update time.
package ae.aldelor.stubs;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Rates {

    /** Units of each currency per US dollar. */
    private final Map<String, BigDecimal> perDollar = new LinkedHashMap<>();

    Rates() {
        String[] table = {
            "USD", "1", "AED", "3.6725", "SAR", "3.75", "QAR", "3.64", "KWD", "0.3072", "BHD", "0.376",
            "OMR", "0.3845", "JOD", "0.709", "EGP", "48.3", "EUR", "0.92", "GBP", "0.79", "CHF", "0.88",
            "JPY", "150.2", "CNY", "7.19", "INR", "83.1", "PKR", "278.5", "PHP", "56.2", "TRY", "32.5",
            "CAD", "1.36", "AUD", "1.52",
        };
        for (int i = 0; i < table.length; i += 2) perDollar.put(table[i], new BigDecimal(table[i + 1]));
    }

    /** Amount of each currency per one [base], or null when the base is not in the table. */
    private Map<String, BigDecimal> crossRates(String base) {
        BigDecimal b = perDollar.get(base);
        if (b == null) return null;
        Map<String, BigDecimal> out = new LinkedHashMap<>();
        for (Map.Entry<String, BigDecimal> e : perDollar.entrySet()) {
            out.put(e.getKey(), e.getKey().equals(base)
                ? BigDecimal.ONE
                : e.getValue().divide(b, new MathContext(8)).stripTrailingZeros());
        }
        return out;
    }

    private static long updated() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    StandIn.Reply openErApi(String base) {
        String code = base.trim().toUpperCase(Locale.ROOT);
        Map<String, BigDecimal> rates = crossRates(code);
        if (rates == null) return new StandIn.Reply(200, "{\"result\":\"error\",\"error-type\":\"unsupported-code\"}");
        long t = updated();
        DateTimeFormatter http = DateTimeFormatter.RFC_1123_DATE_TIME;
        StringBuilder b = new StringBuilder("{\"result\":\"success\",\"provider\":\"local stand-in\"")
            .append(",\"time_last_update_unix\":").append(t)
            .append(",\"time_last_update_utc\":\"").append(http.format(Instant.ofEpochSecond(t).atOffset(ZoneOffset.UTC))).append('"')
            .append(",\"time_next_update_unix\":").append(t + 86400)
            .append(",\"time_eol_unix\":0,\"base_code\":\"").append(code).append("\",\"rates\":{");
        String sep = "";
        for (Map.Entry<String, BigDecimal> e : rates.entrySet()) {
            b.append(sep).append('"').append(e.getKey()).append("\":").append(e.getValue().toPlainString());
            sep = ",";
        }
        return new StandIn.Reply(200, b.append("}}").toString());
    }

    StandIn.Reply currencyApi(String file) {
        if (!file.endsWith(".json")) return new StandIn.Reply(404, "Not Found", "text/plain");
        String base = file.substring(0, file.length() - 5).toLowerCase(Locale.ROOT);
        Map<String, BigDecimal> rates = crossRates(base.toUpperCase(Locale.ROOT));
        if (rates == null) return new StandIn.Reply(404, "Not Found", "text/plain");
        StringBuilder b = new StringBuilder("{\"date\":\"")
            .append(LocalDate.now(ZoneOffset.UTC)).append("\",\"").append(base).append("\":{");
        String sep = "";
        for (Map.Entry<String, BigDecimal> e : rates.entrySet()) {
            b.append(sep).append('"').append(e.getKey().toLowerCase(Locale.ROOT)).append("\":").append(e.getValue().toPlainString());
            sep = ",";
        }
        return new StandIn.Reply(200, b.append("}}").toString());
    }
}
