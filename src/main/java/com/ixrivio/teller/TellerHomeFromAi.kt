/*
 * Turns an AI steps answer into a Reading and logs a short outcome note.
 */
package com.ixrivio.teller

import android.content.Context

suspend fun tellerHomeFromAi(ctx: Context, t: String, r: Ai.Answer): Reading? {
    // The answer must be Ai.Answer.Steps, or the cast throws.
    val out = Engine.fromAI(ctx, t, (r as Ai.Answer.Steps).json)
    // A null problemTotal shows as "ok left"; a null result as "not sure".
    val lbl = if (out == null) "not sure" else "ok ${out.problemTotal ?: "left"}"
    Ai.noteAfter(ctx, "teller: $lbl")
    return out
}
