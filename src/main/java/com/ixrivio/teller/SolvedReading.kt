package com.ixrivio.teller

import android.content.Context

/** Builds a reading from Gemini's steps. */
internal fun solvedReading(
    ctx: Context,
    sample: String,
    answer: Ai.Answer,
): Reading? = Engine.fromAI(ctx, sample, (answer as Ai.Answer.Steps).json)
