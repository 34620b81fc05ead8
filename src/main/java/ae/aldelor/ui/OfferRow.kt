package ae.aldelor.ui

import ae.aldelor.core.BestBuy
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One offer on the best-buy screen; each field holds the text as typed. */
class OfferRow(price: String = "", size: String = "", measure: BestBuy.Measure = BestBuy.Measure.KG, ply: String = "1") {
    /**
     * Each field is Compose state, so an edit recomposes whatever reads it.
     */
    var price by mutableStateOf(price)
    var size by mutableStateOf(size)
    var measure by mutableStateOf(measure)
    /**
     * Pack count and per-pack count always start at "1"; the constructor cannot set them.
     */
    var packs by mutableStateOf("1")
    var each by mutableStateOf("1")
    var ply by mutableStateOf(ply)
}
