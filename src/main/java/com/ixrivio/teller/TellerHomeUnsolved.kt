/*
 * Forwards text t to Engine.unsolved and returns its Reading unchanged.
 */
package com.ixrivio.teller

import android.content.Context

suspend fun tellerHomeUnsolved(ctx: Context, t: String): Reading =
    Engine.unsolved(ctx, t)
