package ae.aldelor.ui

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode

/** Opens a tool as a person does: the More tab, its list scrolled to [title], a tap on it. */
fun AndroidComposeTestRule<*, *>.openTool(title: String) {
    onNodeWithText("More").performClick()
    onNode(hasScrollAction()).performScrollToNode(hasText(title))
    onNodeWithText(title).performClick()
    waitForIdle()
}
