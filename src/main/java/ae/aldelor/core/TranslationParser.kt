package ae.aldelor.core

import org.json.JSONArray
import org.json.JSONObject

/** Response parsing. */
object TranslationParser {

    /** Google's response is nested arrays, not an object:
     *  `[[["translatedText","sourceText",...]], ..., "acceptedLanguage"]`.
     *  Concatenating index 0 of each segment handles multi-sentence
     *  translations; element 2 is the detected source language. */
    fun parseGoogle(json: String): TranslationResult.Translated? {
        return try {
            val root = JSONArray(json)
            val segments = root.optJSONArray(0) ?: return null
            val text = buildString {
                for (i in 0 until segments.length()) {
                    val seg = segments.optJSONArray(i) ?: continue
                    // A JSON null segment adds nothing. A segment that is not an array is skipped
                    // above.
                    if (!seg.isNull(0)) append(seg.optString(0))
                }
            }
            // When every segment is empty or null, the result is a failure, not an empty
            // translation.
            if (text.isEmpty()) return null
            TranslationResult.Translated(
                text = text,
                detected = root.optString(2, "").takeIf { it.isNotEmpty() },
                provider = "Google Translate",
            )
        } catch (_: Exception) {
            // Malformed JSON, or a root that is not an array, yields null instead of throwing.
            null
        }
    }

    /** Parses a MyMemory response; anything but status 200 yields null. */
    fun parseMyMemory(json: String): TranslationResult.Translated? {
        return try {
            val root = JSONObject(json)
            // A missing status reads as 0 and so is rejected.
            if (root.optInt("responseStatus", 0) != 200) return null
            // Absent responseData gives empty text, which is rejected next.
            val text = root.optJSONObject("responseData")?.optString("translatedText").orEmpty()
            if (text.isEmpty()) return null
            TranslationResult.Translated(text = text, detected = null, provider = "MyMemory")
        } catch (_: Exception) {
            null
        }
    }
}
