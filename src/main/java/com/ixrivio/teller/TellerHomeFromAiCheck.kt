/*
 * Accepts an AI string only when Engine.fromAI can parse it against text t.
 */
package com.ixrivio.teller

import android.content.Context

class TellerHomeFromAiCheck(private val ctx: Context, private val t: String) : (String) -> Boolean {
    override fun invoke(it: String) = Engine.fromAI(ctx, t, it) != null
}
