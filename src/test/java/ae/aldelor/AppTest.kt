/*
 * One Robolectric Compose test starts MainActivity and checks the five bottom-bar labels. It then
 * opens More and scrolls to every entry of Screen.moreList, checks that there are 16, and opens
 * Settings to find its subtitle.
 */
package ae.aldelor

import ae.aldelor.ui.Screen
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsWithTheBottomBarAndOpensEveryMoreEntry() {
        listOf("Calc", "Notes", "Percent", "Calendar", "More").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("More").performClick()
        rule.waitForIdle()
        // The More list is found as the scrollable node. performScrollToNode fails if any entry's
        // title cannot be reached in it.
        val list = rule.onNode(hasScrollAction())
        Screen.moreList.forEach { list.performScrollToNode(hasText(it.title)) }
        // The entry count is fixed at 16, so adding or removing a More entry means changing this
        // number.
        org.junit.Assert.assertEquals(16, Screen.moreList.size)
        list.performScrollToNode(hasText("Settings"))
        rule.onNodeWithText("Settings").performClick()
        // substring = true accepts a node whose text contains the subtitle.
        rule.onNodeWithText(Screen.SETTINGS.subtitle, substring = true).assertExists()
    }
}
