package com.ixrivio.teller

import android.content.Context

/** Whether amounts named in a coin (Lexicon's coin rows: "50 fils", "cents") count in the reading. */
object CoinSetting {
    fun coins(ctx: Context): Boolean = true
}
