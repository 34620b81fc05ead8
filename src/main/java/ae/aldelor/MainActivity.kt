package ae.aldelor

import ae.aldelor.ui.Loc
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixrivio.teller.Engine

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The handler found before the first activity, so a recreated activity does not chain onto
        // its own; the application context keeps no activity alive.
        val prev = original
        val app = applicationContext
        // commit() writes synchronously because the process may end as soon as this handler
        // returns; the previous handler still runs so normal crash handling continues.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching { app.getSharedPreferences("settings", MODE_PRIVATE).edit().putString("last_crash", "AldeLor Boost 1.0.24, Android ${Build.VERSION.RELEASE}, ${Build.MODEL}\n${Log.getStackTraceString(e).take(3000)}").commit() }
            prev?.uncaughtException(t, e)
        }
        // Loaded before the licence start, which reads Loc.arabic to pick its language.
        Loc.load(this)
        LicenceHost.start(this, "aldelor-boost", "AldeLor Boost", "AldeLorBoost/1.0.24", if (Loc.arabic) "ar" else "en", false)
        Engine.start(this)
        // text handed in by the caller or shared from another app
        val shared = intent?.getStringExtra("text")
            ?: intent?.getStringExtra(Intent.EXTRA_TEXT)
            ?: ""
        setContent { AldeLorScreen(shared) }
    }

    companion object {
        private val original = Thread.getDefaultUncaughtExceptionHandler()
    }
}
