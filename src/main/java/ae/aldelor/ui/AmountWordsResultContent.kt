/*
 * Shows the amount-in-words result as a full-width, semibold title with a Copy button beneath it.
 * The rtl flag sets both the alignment and the text direction, so right-to-left text such as
 * Arabic reads and lines up from the right.
 */
package ae.aldelor.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AmountWordsResultContent(
    private val rtl: Boolean,
    private val text: String,
    private val context: Context
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        // Alignment and direction both follow rtl, so right-to-left text also sits against the
        // right edge instead of only being ordered right to left.
        Text(
            text,
            Modifier.fillMaxWidth(),
            fontWeight = FontWeight.SemiBold,
            textAlign = if (rtl) TextAlign.Right else TextAlign.Left,
            style = MaterialTheme.typography.titleLarge.copy(textDirection = if (rtl) TextDirection.Rtl else TextDirection.Ltr)
        )
        // A new copy action is built on each recomposition and captures the text shown at that
        // moment.
        OutlinedButton(onClick = AmountWordsCopyAction(context, text)) {
            AppGlyph("\uE14D", contentDescription = "Copy", size = 16.sp)
            Spacer(Modifier.width(6.dp))
            Text("Copy")
        }
    }
}
