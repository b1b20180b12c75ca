/*
 * Opens a desktop window sized to the text and fills it with a Hexagonal7SegmentDisplay of the
 * first command-line argument.
 */
package com.elletia.ui.segments

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

/** The example: a window showing the first argument, or C0FFEE, as seven-segment characters. */
fun main(args: Array<String>) = application {
    // Only the first argument is used; any further arguments are ignored.
    val text = args.firstOrNull() ?: "C0FFEE"
    // About 70 × 120 dp a character keeps the digits in their usual proportions.
    val state = rememberWindowState(size = DpSize((text.length * 70 + 40).dp, 160.dp))
    // Closing the window ends the whole application.
    Window(onCloseRequest = ::exitApplication, state = state, title = "Hexagonal7SegmentDisplay") {
        // fillMaxSize gives the display the whole window, so its character cells follow the window
        // size. For C0FFEE that is 6 × 70 + 40 = 460 dp.
        Hexagonal7SegmentDisplay(modifier = Modifier.fillMaxSize(), text = text)
    }
}
