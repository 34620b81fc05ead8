/*
 * Runs OCR on an image URI, wrapping any thrown error in a failed Result.
 */
package com.ixrivio.teller

import android.content.Context
import android.net.Uri

suspend fun tellerHomeOcr(context: Context, uri: Uri): Result<String> {
    return runCatching {
        Ocr.read(context.applicationContext, uri)
    }
}
