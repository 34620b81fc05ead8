/*
 * Forwards text t to Engine.read and returns its Reading unchanged.
 */
package com.ixrivio.teller

import android.content.Context

suspend fun tellerHomeRead(ctx: Context, t: String): Reading =
    Engine.read(ctx, t)
