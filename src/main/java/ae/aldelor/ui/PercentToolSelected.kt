package ae.aldelor.ui

import ae.aldelor.core.Store

import androidx.compose.runtime.MutableState

/** Switches the percent screen to the chosen tool and saves the choice. */
internal class PercentToolSelected(
    private val store: Store,
    private val toolState: MutableState<PercentTool>,
) : (PercentTool) -> Unit {

    override operator fun invoke(tool: PercentTool) {
        // Switch the visible tool first, then save its id, not the enum, under "tab.percent".
        toolState.value = tool
        store.setSetting("tab.percent", tool.id)
    }
}
