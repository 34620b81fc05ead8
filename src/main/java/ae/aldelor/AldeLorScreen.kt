package ae.aldelor

import ae.aldelor.core.Store
import ae.aldelor.ui.AldeLorTheme
import ae.aldelor.ui.AppSettings
import ae.aldelor.ui.Screen
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixrivio.teller.TellerScreen

/**
 * The app's root: the bottom bar, the More list and one route per [Screen]. The store and the
 * settings are made once here and handed to the screens that take them.
 */
@Composable
fun AldeLorScreen(shared: String) {
    val context = LocalContext.current
    val store = remember { Store(context.applicationContext) }
    val settings = remember { AppSettings(store) }
    val dark = isSystemInDarkTheme()
    // Where the user has been: back returns to the previous screen.
    val trail = remember { mutableStateListOf(Screen.CALCULATOR) }
    val screen = trail.last()
    val tab = trail.lastOrNull { it.inBottomBar } ?: Screen.CALCULATOR
    BackHandler(enabled = trail.size > 1) { trail.removeAt(trail.lastIndex) }
    AldeLorTheme(dark) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    Screen.bottomBar.forEach { s ->
                        NavigationBarItem(
                            selected = tab == s,
                            onClick = { if (screen != s) trail.add(s) },
                            icon = { Icon(s.icon, contentDescription = null, tint = s.tint) },
                            label = { ae.aldelor.ui.Text(s.shortLabel) },
                        )
                    }
                }
            },
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding)) {
                Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.End) {
                    TrialBadge()
                }
                Column(Modifier.fillMaxSize()) {
                    when (screen) {
                        Screen.CALCULATOR -> TellerScreen(dark, start = shared)
                        Screen.MORE -> MoreList { trail.add(it) }
                        Screen.CONVERTER -> ae.aldelor.ui.ConverterScreen(store)
                        Screen.TRANSLATE -> ae.aldelor.ui.TranslateScreen()
                        Screen.CALENDAR -> ae.aldelor.ui.CalendarScreen(store, settings)
                        Screen.DURATION -> ae.aldelor.ui.DurationScreen(settings)
                        Screen.SHIFT -> ae.aldelor.ui.ShiftDateScreen(settings)
                        Screen.FACTS -> ae.aldelor.ui.FactsScreen(settings)
                        Screen.COUNTDOWNS -> ae.aldelor.ui.CountdownsScreen(store, settings)
                        Screen.TIME -> ae.aldelor.ui.TimeScreen(settings)
                        Screen.STOPWATCH -> ae.aldelor.ui.StopwatchScreen(store)
                        Screen.QR -> ae.aldelor.ui.QRScreen(store)
                        Screen.HISTORY -> ae.aldelor.ui.HistoryScreen(store)
                        Screen.SETTINGS -> ae.aldelor.ui.SettingsScreen(settings)
                        Screen.LOANS -> ae.aldelor.ui.LoansScreen()
                        Screen.GRATUITY -> ae.aldelor.ui.GratuityScreen(settings)
                        Screen.CHARITY -> ae.aldelor.ui.CharityScreen()
                        Screen.WORDS -> ae.aldelor.ui.AmountWordsScreen()
                        Screen.BESTBUY -> ae.aldelor.ui.BestBuyScreen()
                        Screen.PERCENT -> ae.aldelor.ui.PercentScreen(store)
                        Screen.NOTES -> ae.aldelor.ui.NotesScreen(store)
                    }
                }
            }
        }
    }
}

/** The More list: each entry with its icon, title and subtitle. */
@Composable
private fun MoreList(onOpen: (Screen) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(Screen.moreList) { s ->
            Row(
                Modifier.fillMaxWidth().clickable { onOpen(s) }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(s.icon, contentDescription = null, tint = s.tint)
                Column(Modifier.padding(start = 16.dp)) {
                    ae.aldelor.ui.Text(s.title, style = MaterialTheme.typography.titleMedium)
                    ae.aldelor.ui.Text(s.subtitle, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
