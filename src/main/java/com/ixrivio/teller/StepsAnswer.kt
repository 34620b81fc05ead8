package com.ixrivio.teller

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** Asks Gemini for the steps of one sample question. */
internal fun stepsAnswer(
    ctx: Context,
    sample: String,
    key: MutableState<String>,
    scope: CoroutineScope,
    step: MutableState<String>,
): Ai.Answer = Ai.steps(
    ctx,
    key.value,
    sample,
    TellerSettingsCheck(ctx, sample),
    TellerSettingsStep(scope, step),
)
