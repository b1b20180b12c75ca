/*
 * Describes how each end of a segment is shaped. Callers supply these params per segment position
 * and per end through a function of (position, leftOrTop), and evenFun builds the simplest such
 * function.
 */
package com.elletia.ui.segments

/**
 * The shape of one end of a segment. The length pcts are the share of the half segment length that
 * the outer and inner edges span from the centre. The tip sits extThicknessVertPct across the
 * thickness, measured from the outer edge, and sticks out extThicknessHorizPct × thickness past the
 * rectangle. The companion object is the default: full-length edges and a pointed end halfway across,
 * so that neighbouring segments meet at a bevel across the gap.
 */
open class HexagonalSegmentParams(
    val outerLengthPct: Float = 1f,
    val innerLengthPct: Float = 1f,
    val extThicknessVertPct: Float = .5f,
    val extThicknessHorizPct: Float = .5f,
) {
    /**
     * Because the companion extends the class with every default, the bare name
     * HexagonalSegmentParams can be passed wherever a params value is expected, as the tests do
     * with evenFun(HexagonalSegmentParams).
     */
    companion object : HexagonalSegmentParams()
}

/** Gives the same params to every segment and both of its ends. */
fun evenFun(params: HexagonalSegmentParams): (position: Int, leftOrTop: Boolean) -> HexagonalSegmentParams =
    { _, _ -> params }
