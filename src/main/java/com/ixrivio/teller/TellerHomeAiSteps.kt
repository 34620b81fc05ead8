/*
 * Runs Ai.steps on text t, with each candidate checked by TellerHomeFromAiCheck.
 */
package com.ixrivio.teller

import android.content.Context

suspend fun tellerHomeAiSteps(ctx: Context, k: String, t: String): Ai.Answer =
    Ai.steps(ctx, k, t, TellerHomeFromAiCheck(ctx, t))
