package ae.aldelor.ui

import ae.aldelor.MainActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ixrivio.teller.L
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The kit's Text shows the app's language. */
@RunWith(RobolectricTestRunner::class)
class KitTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun more(title: String) {
        rule.onNodeWithText("More".T()).performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(title))
    }

    @After fun english() {
        // Loc and L are process-wide: later tests start in English again.
        L.save(rule.activity, false)
        Loc.load(rule.activity)
    }

    @Test
    fun textShowsArabicWhileArabicIsOn() {
        more("Loans")
        // Arabic is chosen and the app starts again, as it does after the language setting.
        L.save(rule.activity, true)
        rule.activityRule.scenario.recreate()
        more("القروض")   // "Loans" in aldelor-ar.json
        rule.onNodeWithText("القروض").assertExists()
        rule.onNodeWithText("Loans").assertDoesNotExist()
    }
}
