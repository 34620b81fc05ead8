// Stands in for the translators: Google's free endpoint translate.googleapis.com (GET /translate_a/single
// ?client=gtx&sl=&tl=&dt=t&q=) and the fallback api.mymemory.translated.net (GET /get?q=&langpair=from|to).
// A plain stand-in: a small word list between English and Arabic, French, Spanish and German (other pairs
// go through English), phrases of up to three words matched first, unknown words passed through, and for
// "auto" the source language detected from the script and the words it knows.
package ae.aldelor.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Translator {

    private static final String[][] WORDS = {
        // english, arabic, french, spanish, german
        {"good morning", "صباح الخير", "bonjour", "buenos días", "guten Morgen"},
        {"good evening", "مساء الخير", "bonsoir", "buenas tardes", "guten Abend"},
        {"good night", "تصبح على خير", "bonne nuit", "buenas noches", "gute Nacht"},
        {"thank you", "شكرا لك", "merci", "gracias", "danke"},
        {"how much", "كم", "combien", "cuánto", "wie viel"},
        {"my friend", "صديقي", "mon ami", "mi amigo", "mein Freund"},
        {"hello", "مرحبا", "bonjour", "hola", "hallo"},
        {"thanks", "شكرا", "merci", "gracias", "danke"},
        {"yes", "نعم", "oui", "sí", "ja"},
        {"no", "لا", "non", "no", "nein"},
        {"please", "من فضلك", "s'il vous plaît", "por favor", "bitte"},
        {"water", "ماء", "eau", "agua", "Wasser"},
        {"friend", "صديق", "ami", "amigo", "Freund"},
        {"house", "بيت", "maison", "casa", "Haus"},
        {"book", "كتاب", "livre", "libro", "Buch"},
        {"money", "مال", "argent", "dinero", "Geld"},
        {"price", "سعر", "prix", "precio", "Preis"},
        {"peace", "سلام", "paix", "paz", "Frieden"},
        {"welcome", "أهلا وسهلا", "bienvenue", "bienvenido", "willkommen"},
        {"today", "اليوم", "aujourd'hui", "hoy", "heute"},
        {"tomorrow", "غدا", "demain", "mañana", "morgen"},
        {"is", "هو", "est", "es", "ist"},
        {"i", "أنا", "je", "yo", "ich"},
        {"love", "أحب", "aime", "amo", "liebe"},
        {"you", "أنت", "vous", "tú", "du"},
        {"the", "ال", "le", "el", "der"},
        {"and", "و", "et", "y", "und"},
        {"cat", "قطة", "chat", "gato", "Katze"},
        {"dog", "كلب", "chien", "perro", "Hund"},
        {"big", "كبير", "grand", "grande", "groß"},
        {"small", "صغير", "petit", "pequeño", "klein"},
    };
    private static final String[] LANGS = {"en", "ar", "fr", "es", "de"};

    /** For each language other than English: its phrase -> English, and English -> its phrase. */
    private final Map<String, Map<String, String>> toEnglish = new HashMap<>();
    private final Map<String, Map<String, String>> fromEnglish = new HashMap<>();

    Translator() {
        for (int l = 1; l < LANGS.length; l++) {
            Map<String, String> in = new LinkedHashMap<>();
            Map<String, String> out = new LinkedHashMap<>();
            for (String[] row : WORDS) {
                in.putIfAbsent(row[l].toLowerCase(Locale.ROOT), row[0]);
                out.putIfAbsent(row[0], row[l]);
            }
            toEnglish.put(LANGS[l], in);
            fromEnglish.put(LANGS[l], out);
        }
    }

    StandIn.Reply google(Map<String, String> q) {
        String text = q.getOrDefault("q", "");
        String sl = q.getOrDefault("sl", "auto");
        String tl = q.get("tl");
        if (tl == null || tl.isEmpty() || tl.equals("auto")) return new StandIn.Reply(400, "{\"error\":\"tl is required\"}");
        String source = sl.equals("auto") ? detect(text) : sl;
        // One segment per sentence, each [translated, original, null, null, 10].
        StringBuilder b = new StringBuilder("[[");
        String sep = "";
        for (String sentence : sentences(text)) {
            b.append(sep).append('[').append(Json.quote(translate(sentence, source, tl))).append(',')
                .append(Json.quote(sentence)).append(",null,null,10]");
            sep = ",";
        }
        b.append("],null,").append(Json.quote(source)).append(",null,null,null,null,[]]");
        return new StandIn.Reply(200, b.toString());
    }

    StandIn.Reply myMemory(Map<String, String> q) {
        String text = q.getOrDefault("q", "");
        String[] pair = q.getOrDefault("langpair", "").split("\\|");
        if (pair.length != 2 || pair[0].isEmpty() || pair[0].equalsIgnoreCase("auto") || pair[1].isEmpty()) {
            return new StandIn.Reply(200, "{\"responseData\":{\"translatedText\":\"INVALID LANGUAGE PAIR SPECIFIED. "
                + "EXAMPLE: LANGPAIR=EN|IT USING 2 LETTER ISO OR RFC3066 LIKE ZH-CN.\",\"match\":0},"
                + "\"responseDetails\":\"INVALID LANGUAGE PAIR\",\"responseStatus\":\"403\",\"matches\":[]}");
        }
        if (text.trim().isEmpty()) {
            return new StandIn.Reply(200, "{\"responseData\":{\"translatedText\":\"NO QUERY SPECIFIED.\",\"match\":0},"
                + "\"responseDetails\":\"NO QUERY SPECIFIED\",\"responseStatus\":\"403\",\"matches\":[]}");
        }
        String out = translate(text, pair[0], pair[1]);
        return new StandIn.Reply(200, "{\"responseData\":{\"translatedText\":" + Json.quote(out) + ",\"match\":1},"
            + "\"quotaFinished\":false,\"responseDetails\":\"\",\"responseStatus\":200,\"matches\":[]}");
    }

    // ---- the work ----

    private static String base(String code) {
        return code.toLowerCase(Locale.ROOT).split("-")[0];
    }

    String translate(String text, String from, String to) {
        String f = base(from), t = base(to);
        if (f.equals(t)) return text;
        String english = f.equals("en") ? text : replace(text, toEnglish.get(f));
        return t.equals("en") ? english : replace(english, fromEnglish.get(t));
    }

    /** Replaces the known phrases of [text] (longest first, up to three words) and keeps the rest. */
    private static String replace(String text, Map<String, String> words) {
        if (words == null) return text;
        List<String> tokens = tokens(text);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < tokens.size()) {
            String tok = tokens.get(i);
            if (!isWord(tok)) { out.append(tok); i++; continue; }
            boolean done = false;
            for (int n = 3; n >= 1 && !done; n--) {
                // n words at i, separated by single spaces
                int end = i;
                StringBuilder phrase = new StringBuilder();
                int count = 0;
                while (end < tokens.size() && count < n) {
                    String t = tokens.get(end);
                    if (isWord(t)) { phrase.append(t.toLowerCase(Locale.ROOT)); count++; end++; }
                    else if (t.equals(" ") && count > 0 && count < n) { phrase.append(' '); end++; }
                    else break;
                }
                if (count != n) continue;
                String hit = words.get(phrase.toString());
                if (hit != null) {
                    boolean capital = Character.isUpperCase(tok.charAt(0));
                    out.append(capital && !hit.isEmpty() ? Character.toUpperCase(hit.charAt(0)) + hit.substring(1) : hit);
                    i = end;
                    done = true;
                }
            }
            if (!done) { out.append(tok); i++; }
        }
        return out.toString();
    }

    private static boolean isWord(String t) {
        return !t.isEmpty() && Character.isLetter(t.codePointAt(0));
    }

    /** Words (letters, with ' inside) and the runs between them. */
    private static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int j = i;
            boolean word = Character.isLetter(text.codePointAt(i));
            while (j < text.length()) {
                char c = text.charAt(j);
                boolean letter = Character.isLetter(c) || Character.getType(c) == Character.NON_SPACING_MARK
                    || (word && c == '\'' && j + 1 < text.length() && Character.isLetter(text.charAt(j + 1)));
                if (letter != word) break;
                j++;
            }
            out.add(text.substring(i, j));
            i = j;
        }
        return out;
    }

    private static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.split("(?<=[.!?؟])\\s+")) if (!s.isEmpty()) out.add(s);
        if (out.isEmpty()) out.add(text);
        // The spaces between sentences stay with the sentence before them, as Google gives them.
        for (int k = 0; k < out.size() - 1; k++) out.set(k, out.get(k) + " ");
        return out;
    }

    /** The language of [text]: by script first, then by the words it knows; English when nothing tells. */
    String detect(String text) {
        int arabic = 0, hebrew = 0, cyrillic = 0, greek = 0, cjk = 0;
        for (int k = 0; k < text.length(); k++) {
            Character.UnicodeBlock b = Character.UnicodeBlock.of(text.charAt(k));
            if (b == Character.UnicodeBlock.ARABIC) arabic++;
            else if (b == Character.UnicodeBlock.HEBREW) hebrew++;
            else if (b == Character.UnicodeBlock.CYRILLIC) cyrillic++;
            else if (b == Character.UnicodeBlock.GREEK) greek++;
            else if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) cjk++;
        }
        if (arabic > 0) return "ar";
        if (hebrew > 0) return "he";
        if (cyrillic > 0) return "ru";
        if (greek > 0) return "el";
        if (cjk > 0) return "zh-CN";
        String best = "en";
        int bestHits = 0;
        List<String> words = new ArrayList<>();
        for (String t : tokens(text)) if (isWord(t)) words.add(t.toLowerCase(Locale.ROOT));
        Map<String, String> english = new HashMap<>();
        for (String[] row : WORDS) for (String w : row[0].split(" ")) english.put(w, row[0]);
        int enHits = 0;
        for (String w : words) if (english.containsKey(w)) enHits++;
        for (String lang : new String[] {"fr", "es", "de"}) {
            java.util.Set<String> known = new java.util.HashSet<>();
            for (String phrase : toEnglish.get(lang).keySet()) for (String w : phrase.split(" ")) known.add(w);
            int hits = 0;
            for (String w : words) if (known.contains(w)) hits++;
            if (hits > bestHits) { bestHits = hits; best = lang; }
        }
        return bestHits > enHits ? best : "en";
    }
}
