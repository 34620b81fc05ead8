/*
 * Tests a Gemini key by sending one fixed sample question on the IO dispatcher. Only when steps
 * come back does it build a reading from them on the Default dispatcher and log whether that
 * worked. Finally it sets a message in tested, copies the latest trace and clears testing.
 */
package com.ixrivio.teller

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val sample = "اشتريت 3 أقلام سعر القلم 5 دراهم ودفعت 20 درهم كم الباقي؟"

/**
 * Tests the Gemini key with a sample question and reports the outcome.
 */
internal suspend fun runTellerTest(
    ctx: Context,
    key: MutableState<String>,
    scope: CoroutineScope,
    step: MutableState<String>,
    tested: MutableState<String>,
    trace: MutableState<String>,
    testing: MutableState<Boolean>,
) {

    val answer = withContext(Dispatchers.IO) { stepsAnswer(ctx, sample, key, scope, step) }
    // r is null both for a failed answer and for steps that Engine.fromAI could not turn into a
    // reading.
    val r = if (answer is Ai.Answer.Steps) {
        val built = withContext(Dispatchers.Default) { solvedReading(ctx, sample, answer) }
        Ai.noteAfter(ctx, "teller: ${if (built == null) "not sure" else "ok"}")
        built
    } else null
    // The message depends on the kind of answer first, and any unknown failure reason falls to the
    // generic retry text.
    tested.value = when (answer) {
        is Ai.Answer.Steps -> if (r != null) "✓ " + T(
            "It works."
        ) else T("Gemini answered, but Teller couldn't use its answer yet.")

        is Ai.Answer.Failed -> T(
            when (answer.why) {
                "key" -> "Google did not accept the key. It may have been cut off when copied: in Google's page, press the copy button next to the key again, then Paste key here."
                "unreachable" -> "Couldn't reach Google just now. Try again in a moment."
                "busy" -> "Google's Gemini is very busy just now. Try again in a minute."
                "slow" -> "Google's Gemini took too long to answer. Try again."
                "offline" -> "No internet."
                else -> "Gemini did not answer. Try again."
            }
        )
    }
    trace.value = Ai.lastTrace(ctx)
    // Cleared only after tested and trace are set.
    testing.value = false
}
