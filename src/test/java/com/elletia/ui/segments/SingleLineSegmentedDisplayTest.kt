/*
 * Checks SingleLineSegmentedDisplay's layout. It records the cells that drawChar receives, fills
 * the cells to see where a sheared line lands, and confirms that empty text never calls drawChar.
 */
package com.elletia.ui.segments

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class SingleLineSegmentedDisplayTest {
    @Test
    fun givesEachCharacterAnEqualCellAndLeansThemInside() {
        // Each drawChar call is stored as char, origin x, origin y, width and height.
        val cells = mutableListOf<List<Any>>()
        render(200, 100) {
            SingleLineSegmentedDisplay(Modifier.fillMaxSize(), text = "12") { c, origin, w, h -> cells += listOf(c, origin.x, origin.y, w, h) }
        }
        // 200 px split over two characters gives 100 px cells of the full height.
        assertEquals(listOf(listOf('1', 0f, 0f, 100f, 100f), listOf('2', 100f, 0f, 100f, 100f)), cells)

        // With shearPct .2 the lean is 20 and each cell 90. Black rectangles show the edges of the
        // sheared cells.
        val sheared = render(200, 100) {
            SingleLineSegmentedDisplay(Modifier.fillMaxSize(), text = "12", shearPct = .2f) { _, origin, w, h ->
                drawRect(Color.Black, origin, Size(w, h))
            }
        }
        // The bottom starts at the left edge and the top 20 px to its right; the line ends at the right edge.
        assertEquals(listOf(0, 20), listOf(99, 0).map { sheared.firstLit(it) })
        // The top row ends at 20 + 180 = 200, so x 199 is lit there. The bottom row ends near 180.
        assertEquals(listOf(true, false), listOf(0, 99).map { sheared.alpha(199, it) >= 128 })

        // If drawChar ran, it would empty cells.
        render(200, 100) { SingleLineSegmentedDisplay(Modifier.fillMaxSize(), text = "") { _, _, _, _ -> cells.clear() } }
        // Two entries remain, which proves drawChar was not called for empty text.
        assertEquals(2, cells.size)
    }
}
