package ae.aldelor.ui

import ae.aldelor.core.Num
import androidx.compose.runtime.MutableState
import java.math.BigDecimal

/**
 * Price is fixed when built; a newer price needs a new instance.
 */
internal class ThresholdFromPrice(private val price: BigDecimal, private val threshold: MutableState<String>) : () -> Unit {
  // Threshold set to the worth of 85 grams at the given price.
  override fun invoke() {
    // For example, a price of 250 gives 85 × 250 = 21250 before formatting.
    threshold.value = Num.string(price * BigDecimal(85), 2, false)
  }
}
