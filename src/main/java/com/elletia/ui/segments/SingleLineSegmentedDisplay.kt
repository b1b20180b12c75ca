/*
 * Splits one Canvas into equal character cells and hands each cell to the caller's drawChar
 * lambda. The whole line is shifted and sheared once, so drawChar only draws an upright character
 * at its origin and never deals with the lean.
 */
package com.elletia.ui.segments

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.abs

/**
 * Lays text out on one line: each character gets an equal cell of the full height, left to right,
 * and drawChar draws it there. A positive shearPct tips the tops to the right around the vertical
 * centre; the cells shrink so that the leaning characters stay inside the display.
 */
@Composable
fun SingleLineSegmentedDisplay(
    modifier: Modifier = Modifier,
    text: String,
    shearPct: Float = 0f,
    drawChar: DrawScope.(c: Char, origin: Offset, charWidth: Float, charHeight: Float) -> Unit,
) {
    Canvas(modifier = modifier) {
        // Empty text returns before charWidth divides by text.length, so drawChar is never called.
        if (text.isEmpty()) return@Canvas
        // The horizontal room the shear takes up across the full height; abs makes negative shears
        // reserve the same room.
        val lean = abs(shearPct) * size.height
        // For 200 px, two characters and shearPct .2: lean is 20, so each cell is 90 wide.
        val charWidth = (size.width - lean) / text.length
        val charHeight = size.height
        withTransform({
            // For a positive shear this is shearPct × height, so the top row starts lean to the
            // right. For a negative shear the two terms cancel to zero.
            translate(left = lean / 2f + shearPct * charHeight / 2f)
            // This entry makes x' = x − shearPct·y, so the bottom row moves left by shearPct ×
            // height. With the translation above, the bottom sits at 0 and the top at lean when
            // the shear is positive.
            transform(Matrix().apply { this[1, 0] = -shearPct })
        }) {
            // Origins are in unsheared coordinates, so the cells' left edges run from 0 to width −
            // lean before the transform leans them.
            text.forEachIndexed { index, c ->
                drawChar(c, Offset(index * charWidth, 0f), charWidth, charHeight)
            }
        }
    }
}
