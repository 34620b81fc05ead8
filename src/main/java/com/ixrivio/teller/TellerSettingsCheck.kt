/*
 * Accepts a string only when Engine.fromAI can parse it against the stored sample text.
 */
package com.ixrivio.teller

import android.content.Context

class TellerSettingsCheck(private val ctx: Context, private val sample: String) : (String) -> Boolean {
    override fun invoke(it: String) = Engine.fromAI(ctx, sample, it) != null
}
