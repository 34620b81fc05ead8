package com.ixrivio.teller

import ae.aldelor.R
import android.app.Activity
import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These helpers only read or assign the held value; assigning a Compose state makes composables
 * that read it recompose.
 */
private fun readSettingsText1(state: MutableState<String>): String = state.value
private fun readSettingsText2(state: MutableState<String>): String = state.value
internal fun readSettingsText3(state: MutableState<String>): String = state.value
private fun readSettingsFlag1(state: MutableState<Boolean>): Boolean = state.value
internal fun writeSettingsFlag1(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readSettingsText4(state: MutableState<String>): String = state.value
private fun readSettingsText5(state: MutableState<String>): String = state.value
/**
 * intValue reads the primitive Int without boxing it.
 */
private fun readSettingsInt(state: MutableIntState): Int = state.intValue
private fun readSettingsText6(state: MutableState<String>): String = state.value
private fun readSettingsText7(state: MutableState<String>): String = state.value

private fun writeHomeText1(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeHomeText2(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Null is a valid value here and is stored as given.
 */
private fun writeHomeReading(
    state: MutableState<Reading?>,
    value: Reading?,
) {
    state.value = value
}

private fun writeHomeAiState(
    state: MutableState<AiState>,
    value: AiState,
) {
    state.value = value
}

private fun writeHomeUri(
    state: MutableState<Uri?>,
    value: Uri?,
) {
    state.value = value
}

private fun writeSettingsText1(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText2(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText3(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun writeSettingsText4(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun writeSettingsText5(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Writing intValue stores the primitive directly, notifying readers like any other state write.
 */
private fun writeSettingsInt(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}

internal fun writeSettingsText6(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText7(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun writeSettingsFlag2(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

internal fun readSettingsFlag2(state: MutableState<Boolean>): Boolean = state.value

@Composable
private fun settingsTitle(
    dark: Boolean,
    text: String,
) {
    Text(
        text, color = Brand.ink(dark), fontSize = 16.sp, fontWeight = FontWeight.Bold,
        fontFamily = montserrat, modifier = Modifier.padding(bottom = 10.dp),
    )
}

@Composable
private fun settingsSmall(
    dark: Boolean,
    text: String,
) {
    Text(
        text, color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat,
        lineHeight = 18.sp,
    )
}

private fun addTile(ctx: Context) {
    // requestAddTileService only exists from API 33, so older devices get a toast asking the user
    // to add the tile by hand instead.
    if (Build.VERSION.SDK_INT >= 33) {
        val sbm = ctx.getSystemService(StatusBarManager::class.java)
        // The result callback is empty, so whether the user accepted, declined or already had the
        // tile is ignored.
        sbm.requestAddTileService(
            ComponentName(ctx, AddUpTile::class.java),
            ctx.getString(R.string.tile),
            Icon.createWithResource(ctx, R.drawable.ic_tile),
            ctx.mainExecutor,
        ) {}
    } else {
        Toast.makeText(
            ctx,
            T("Edit the quick settings and drag Add up copied in."),
            Toast.LENGTH_LONG,
        ).show()
    }
}

@Composable
private fun RateRow(
    label: String,
    value: String,
    dark: Boolean,
    onChange: (String) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            color = Brand.ink(dark),
            fontSize = 14.sp,
            fontFamily = montserrat,
            modifier = Modifier.weight(1f),
        )
        Row(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Brand.soft(dark))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicTextField(
                value = value,
                onValueChange = { t -> onChange(t.filter { it.isDigit() || it == '.' }.take(6)) },
                singleLine = true,
                textStyle =
                    TextStyle(
                        color = Brand.ink(dark), fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, fontFamily = montserrat,
                        textAlign = TextAlign.Center,
                    ),
                cursorBrush = SolidColor(Brand.accent(dark)),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.width(52.dp),
            )
            Text(
                "%", color = Brand.ink(dark), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                fontFamily = montserrat,
            )
        }
    }
}

private fun appFollows(ctx: Context) {
    // Unwrap context wrappers until the hosting activity is reached.
    var c: Context? = ctx
    // Walking baseContext stops at the first Activity or at a context that is not a wrapper, such
    // as the application context.
    while (c is ContextWrapper && c !is Activity) {
        c = (c as ContextWrapper).baseContext
    }
    (c as? Activity)?.takeIf { it.javaClass.name == "ae.aldelor.MainActivity" }?.recreate()
}

internal fun writeScreenInt(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}
