/*
 * Renders the displays off screen into Skia bitmaps and checks pixels at known points. render
 * builds the scene, display fixes the height at 120 px, and litSegments and firstLit read alpha
 * values back. A final test calls drawHex7SegmentChar straight into a bitmap without composition.
 */
package com.elletia.ui.segments

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Test

/** Renders content into a width × height image without a display. */
fun render(width: Int, height: Int, content: @Composable () -> Unit): Bitmap {
    val scene = ImageComposeScene(width, height, content = content)
    try {
        // The rendered image is turned into a Bitmap so that getColor can read single pixels.
        return Bitmap.makeFromImage(scene.render())
    } finally {
        // The finally block closes the scene even when rendering throws.
        scene.close()
    }
}

/**
 * getColor gives ARGB in an Int. The unsigned shift leaves the alpha byte as 0..255 without sign
 * extension.
 */
fun Bitmap.alpha(x: Int, y: Int) = getColor(x, y) ushr 24

// A point inside each segment 0..6 of one character drawn in an 80 × 120 cell with 4 px padding.
val probes = listOf(40 to 10, 10 to 35, 70 to 35, 40 to 59, 10 to 84, 70 to 84, 40 to 110)

/** Which segments of the character whose cell starts at x0 are lit (opaque), as their numbers. */
fun Bitmap.litSegments(x0: Int = 0) = probes.indices.filter { alpha(x0 + probes[it].first, probes[it].second) == 255 }

/** The first column from the left that is drawn at least half opaque in row y. */
fun Bitmap.firstLit(y: Int) = (0 until width).first { alpha(it, y) >= 128 }

/**
 * The height is always 120 so the probe rows match. The default width of 80 holds exactly one
 * cell.
 */
fun display(width: Int = 80, text: String = "8", content: @Composable (Modifier) -> Unit = {
    Hexagonal7SegmentDisplay(modifier = it, text = text)
}) = render(width, 120) { content(Modifier.fillMaxSize()) }

class Hexagonal7SegmentTest {
    @Test
    fun eachCharacterLightsItsSegmentsInItsOwnCell() {
        // At 160 px wide, two characters get 80 px cells, and the second starts at x 80.
        val image = display(160, "18")
        // A 1 lights only the top right and bottom right segments.
        assertEquals(listOf(2, 5), image.litSegments())
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6), image.litSegments(80))
        // Unlit segments stay as a faint outline: 5% of black.
        assertEquals(13, image.alpha(40, 10))
    }

    @Test
    fun translatesHexDigitsToTheirGlyphs() {
        // Each glyph as the numbers of its segments: 0 top, 1 top left, 2 top right, 3 middle,
        // 4 bottom left, 5 bottom right, 6 bottom.
        val glyphs = listOf("012456", "25", "02346", "02356", "1235", "01356", "013456", "025", "0123456",
            "012356", "012345", "13456", "0146", "23456", "01346", "0134")
        "0123456789ABCDEF".forEachIndexed { i, c ->
            val segments = (0..6).filter { translateHexToActiveSegments(c) and (1 shl it) != 0 }
            // The character is used as the message so a failure names the glyph.
            assertEquals("$c", glyphs[i], segments.joinToString(""))
            // Lowercase hex digits must give the same mask as uppercase ones.
            assertEquals(translateHexToActiveSegments(c), translateHexToActiveSegments(c.lowercaseChar()))
        }
        // A character outside 0..9 and A..F lights nothing.
        assertEquals(0, translateHexToActiveSegments('G'))
        assertEquals(listOf<Int>(), display(text = " ").litSegments())
    }

    @Test
    fun drawsWithTheCallersMapping() {
        // The mapping ignores the character. 0x48 has bits 3 and 6 set, so only the middle and
        // bottom segments are lit.
        val image = display { Hexagonal7SegmentDisplay(it, text = "x", charToActivatedSegments = { 0x48 }) }
        assertEquals(listOf(3, 6), image.litSegments())
    }

    @Test
    fun optionsReshapeAndRecolourTheSegments() {
        val plain = display()
        // By default nothing is drawn between the top and middle dashes, and the top dash covers y 12.
        assertEquals(listOf(0, 0, 255), listOf(22, 38, 12).map { plain.alpha(40, it) })
        // Doubling the thickness makes the top dash reach y 22, which is empty by default.
        assertEquals(255, display { Hexagonal7SegmentDisplay(it, text = "8", thicknessMultiplier = 2f) }.alpha(40, 22))
        // A larger top height puts a lit pixel on y 38, which is also empty by default.
        assertEquals(255, display { Hexagonal7SegmentDisplay(it, text = "8", topHeightPercentage = .3f) }.alpha(40, 38))
        // A very wide gap pulls the top dash off y 12.
        assertEquals(0, display { Hexagonal7SegmentDisplay(it, text = "8", gapSizeMultiplier = 10f) }.alpha(40, 12))

        val colours = display { Hexagonal7SegmentDisplay(it, text = "1", activatedColor = Color.Red, deactivatedColor = Color.Blue) }
        // Whole ARGB values are compared, so both colours are drawn as given, alpha included.
        assertEquals(listOf(Color.Red.toArgb(), Color.Blue.toArgb()), listOf(colours.getColor(70, 35), colours.getColor(40, 10)))

        // Start padding sits on the left, and on the right in a right-to-left layout.
        val padded: @Composable (Modifier) -> Unit = { Hexagonal7SegmentDisplay(it, text = "8", paddingValues = PaddingValues(start = 40.dp)) }
        val ltr = display(120, content = padded)
        val rtl = display(120) { CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { padded(it) } }
        // Row 33 crosses the top-left dash. In left-to-right layout x 5 lies in the padding, and
        // the dash sits at x 45.
        assertEquals(listOf(0, 255), listOf(5, 45).map { ltr.alpha(it, 33) })
        // Right-to-left moves the padding to the right, so the dash lands at x 5.
        assertEquals(listOf(255, 0), listOf(5, 45).map { rtl.alpha(it, 33) })
    }

    @Test
    fun segmentEndsFollowTheirParams() {
        // (15, 10) lies in the top dash's pointed left end, (10, 14) in the top left dash's pointed top end.
        fun ends(params: (Int, Boolean) -> HexagonalSegmentParams) =
            display { Hexagonal7SegmentDisplay(it, text = "8", hexagonalSegmentParams = params) }.let { listOf(it.alpha(15, 10), it.alpha(10, 14)) }
        val flat = HexagonalSegmentParams(extThicknessHorizPct = 0f)
        // The default pointed ends cover both probe points.
        assertEquals(listOf(255, 255), ends(evenFun(HexagonalSegmentParams)))
        // With no tip sticking out, both ends are flat and leave the points empty.
        assertEquals(listOf(0, 0), ends(evenFun(flat)))
        // Only the first point clears, so the top dash is position 0 and the top-left dash is not.
        assertEquals(listOf(0, 255), ends { position, _ -> if (position == 0) flat else HexagonalSegmentParams })
    }

    @Test
    fun shearLeansTheCharacters() {
        // Rows 10 and 110 cross the top and bottom dashes. Subtracting the unsheared lean removes
        // the difference between those dashes' own ends.
        fun lean(image: Bitmap) = image.firstLit(10) - image.firstLit(110)
        // The top dash moves 20 px right of the bottom dash: shearPct × the 100 px between the rows.
        assertEquals(20, lean(display { Hexagonal7SegmentDisplay(it, text = "8", shearPct = .2f) }) - lean(display()))
    }

    @Test
    fun debuggingDrawsItsGuides() {
        val guides = display { Hexagonal7SegmentDisplay(it, text = "8", debuggingEnabled = true) }
        // Red outlines the cell and its padded area, blue marks the centre, green the segment centres.
        val expected = listOf(0xff0000, 0xff0000, 0x0000ff, 0x00ff00, 0x00ff00)
        val points = listOf(0 to 45, 3 to 45, 40 to 45, 30 to 35, 30 to 84)
        // Masking with 0xffffff drops alpha, so only the RGB of each guide is compared.
        assertEquals(expected, points.map { (x, y) -> guides.getColor(x, y) and 0xffffff })
        val plain = display()
        // Without debugging, all five guide points stay fully transparent.
        assertEquals(listOf(0, 0, 0, 0, 0), points.map { (x, y) -> plain.alpha(x, y) })
    }

    @Test
    fun drawsOneCharacterIntoTheCallersDrawScope() {
        val bitmap = ImageBitmap(80, 120)
        // This draws at density 1 straight onto an ImageBitmap, with no composition or Compose
        // scene.
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(bitmap), Size(80f, 120f)) {
            // The mask 0x08 holds only bit 3, so only the middle segment is lit.
            drawHex7SegmentChar(0x08, Offset.Zero, 80f, 120f, Offset(4f, 4f), Offset(4f, 4f), activatedColor = Color.Red)
        }
        val pixels = bitmap.toPixelMap()
        // (40, 59) is the middle segment's probe.
        assertEquals(Color.Red, pixels[40, 59])
        // The unlit top keeps the same 5% alpha as the 13/255 in the first test, within a
        // tolerance of .01.
        assertEquals(.05f, pixels[40, 10].alpha, .01f)
    }
}
