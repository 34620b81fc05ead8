/*
 * Returns the Boolean that Engine.wordProblem gives for text t.
 */
package com.ixrivio.teller

import android.content.Context

suspend fun tellerHomeWordProblem(ctx: Context, t: String): Boolean =
    Engine.wordProblem(ctx, t)
