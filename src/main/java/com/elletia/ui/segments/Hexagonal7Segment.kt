/*
 * Draws text as a row of seven-segment glyphs whose segments are six-sided polygons with pointed
 * or bevelled ends. The composable turns its padding from dp into pixels once. It then passes each
 * character, origin and cell size that SingleLineSegmentedDisplay's lambda receives on to
 * drawHex7SegmentChar. That function splits the padded cell into a top and a bottom area and
 * derives thickness, gap and segment lengths from the cell height. It outlines each segment with
 * createHorizontalSegmentPath or createVerticalSegmentPath and fills it in the lit or unlit color.
 * The hexagonalSegmentParams callback supplies the shape of each segment end, and
 * translateHexToActiveSegments gives the default mask.
 */
package com.elletia.ui.segments

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Unlit segments are still drawn, by default in the lit color at 5% alpha, so they stay faintly
 * visible. Passing Color.Transparent as deactivatedColor hides them.
 */
@Composable
fun Hexagonal7SegmentDisplay(
    modifier: Modifier = Modifier,
    text: String,
    thicknessMultiplier: Float = 1f,
    topHeightPercentage: Float = .495f,
    gapSizeMultiplier: Float = 1f,
    shearPct: Float = 0f,
    paddingValues: PaddingValues = PaddingValues(4.dp),
    activatedColor: Color = Color.Black,
    deactivatedColor: Color = activatedColor.copy(alpha = 0.05f),
    debuggingEnabled: Boolean = false,
    hexagonalSegmentParams: (position: Int, leftOrTop: Boolean) -> HexagonalSegmentParams = evenFun(HexagonalSegmentParams),
    charToActivatedSegments: (Char) -> Int = ::translateHexToActiveSegments,
) {
    // Padding is turned from dp into pixels by multiplying by the density. For example, 4.dp at
    // density 2.625 gives 10.5 px. Both offsets are captured by the drawing lambda below.
    val density = LocalDensity.current.density
    // Layout direction decides which side start and end padding land on, so in a right-to-left
    // layout a start padding becomes the right-hand inset.
    val layoutDirection = LocalLayoutDirection.current
    val topLeftPadding = Offset(
        x = paddingValues.calculateLeftPadding(layoutDirection).value * density,
        y = paddingValues.calculateTopPadding().value * density,
    )
    val bottomRightPadding = Offset(
        x = paddingValues.calculateRightPadding(layoutDirection).value * density,
        y = paddingValues.calculateBottomPadding().value * density
    )
    // The lambda calls a DrawScope extension, so it runs with a DrawScope receiver.
    // charToActivatedSegments is called on every draw of every character.
    SingleLineSegmentedDisplay(
        modifier = modifier,
        text = text,
        shearPct = shearPct,
    ) { c, origin, charWidth, charHeight ->
        drawHex7SegmentChar(
            activatedSegments = charToActivatedSegments(c),
            origin = origin,
            width = charWidth,
            height = charHeight,
            topLeftPadding = topLeftPadding,
            bottomRightPadding = bottomRightPadding,
            topHeightPercentage = topHeightPercentage,
            thicknessMultiplier = thicknessMultiplier,
            gapSizeMultiplier = gapSizeMultiplier,
            activatedColor = activatedColor,
            deactivatedColor = deactivatedColor,
            debuggingEnabled = debuggingEnabled,
            hexagonalSegmentParams = hexagonalSegmentParams,
        )
    }
}

/**
 * Draws one glyph into the width-by-height cell at origin, in the receiver's pixel units. Only
 * bits 0 to 6 of activatedSegments are tested, so higher bits have no effect. Segments are drawn
 * in order 0 to 6, and the debug guides come last so they sit on top.
 */
fun DrawScope.drawHex7SegmentChar(
    activatedSegments: Int,
    origin: Offset,
    width: Float,
    height: Float,
    topLeftPadding: Offset,
    bottomRightPadding: Offset,
    topHeightPercentage: Float = .495f,
    thicknessMultiplier: Float = 1f,
    gapSizeMultiplier: Float = 1f,
    activatedColor: Color = Color.Black,
    deactivatedColor: Color = activatedColor.copy(alpha = 0.05f),
    debuggingEnabled: Boolean = false,
    hexagonalSegmentParams: (position: Int, leftOrTop: Boolean) -> HexagonalSegmentParams = evenFun(HexagonalSegmentParams),
) {
    // first: compute the segment thickness and how big we need to render the segments
    val drawableWidth = width - topLeftPadding.x - bottomRightPadding.x

    val drawableHeight = height - topLeftPadding.y - bottomRightPadding.y
    // With topHeightPercentage .495 and a drawable height of 100, the top area is 49.5 and the
    // bottom area 50.5, so the middle bar sits slightly above center.
    val topAreaHeight = drawableHeight * topHeightPercentage
    val bottomAreaHeight = drawableHeight - topAreaHeight

    // Thickness follows the drawable height only, never the width: height 100 with multiplier 1
    // gives about 12.06.
    val configuredThickness = .12064734f * drawableHeight * thicknessMultiplier
    // The gap is a tenth of the thickness times gapSizeMultiplier, about 1.21 in that example.
    val gapSize = (gapSizeMultiplier * configuredThickness / 10f)
    val halfGapSize = gapSize / 2f
    // Half the gap is taken off the drawn thickness, leaving about 11.46, so neighbouring segments
    // do not touch.
    val actualThickness = configuredThickness - halfGapSize

    // leftmostX and rightmostX are the padded edges of the cell. Left columns start at leftmostX
    // and right columns end at rightmostX.
    val leftmostX = origin.x + topLeftPadding.x
    val centerX = leftmostX + (drawableWidth / 2f)  // for horizontal segments
    val rightmostX = origin.x + width - bottomRightPadding.x
    val topY = origin.y + topLeftPadding.y
    // The top area's center is measured down from topY, and the bottom area's center up from
    // bottomY.
    val topAreaCenterY = topY + (topAreaHeight / 2f)
    val bottomY = origin.y + height - bottomRightPadding.y
    val bottomAreaCenterY = bottomY - (bottomAreaHeight / 2f)

    // vertical segments
    val topSegmentHeight = topAreaHeight - (configuredThickness * 1.5f)
    // A vertical segment's core length is its area height minus one and a half configured
    // thicknesses. A top area of 49.5 with thickness 12.06 gives about 31.4, or 15.7 on each side
    // of the center.
    val halfTopSegmentHeight = topSegmentHeight / 2f
    val bottomSegmentHeight = bottomAreaHeight - (configuredThickness * 1.5f)
    val halfBottomSegmentHeight = bottomSegmentHeight / 2f

    // The horizontal core leaves one thickness for each side column and then loses one gap. A
    // width of 60 with thickness 12.06 gives 35.87, then about 34.66.
    val configuredHorizontalSegmentWidth = drawableWidth - (2f * configuredThickness)
    val actualHorizontalSegmentWidth = configuredHorizontalSegmentWidth - gapSize
    val halfActualHorizontalSegmentWidth = actualHorizontalSegmentWidth / 2f
    // Vertical centers are pulled a quarter thickness toward the middle bar: down in the top area
    // and up in the bottom area.
    val topAreaSegmentCenterY = topAreaCenterY + (configuredThickness / 4f)
    val bottomAreaSegmentCenterY = bottomAreaCenterY - (configuredThickness / 4f)

    // start drawing

    // 0 -- top horizontal dash
    var segmentParams = hexagonalSegmentParams(0, true)
    // Each segment asks hexagonalSegmentParams twice with its index: true for its left or top end,
    // false for its right or bottom end.
    var rightOrBottomParams = hexagonalSegmentParams(0, false)
    // The top bar's outer edge is its top edge. Its left-top x therefore uses outerLengthPct,
    // which matches bottomIsInner = true inside the path builder.
    drawPath(
        path = createHorizontalSegmentPath(
            leftTopX = centerX - halfActualHorizontalSegmentWidth * segmentParams.outerLengthPct,
            leftTopY = topY,
            centerX = centerX,
            thickness = actualThickness,
            halfSegmentWidth = halfActualHorizontalSegmentWidth,
            leftParams = segmentParams,
            rightParams = rightOrBottomParams,
            bottomIsInner = true,
        ),
        color = if ((activatedSegments and 1) == 1) activatedColor else deactivatedColor,
    )

    // 1 -- top left vertical dash
    segmentParams = hexagonalSegmentParams(1, true)
    rightOrBottomParams = hexagonalSegmentParams(1, false)
    // Left columns have their outer edge on the left. So leftIsInner is false and the left-top y
    // uses outerLengthPct.
    drawPath(
        path = createVerticalSegmentPath(
            leftTopX = leftmostX,
            leftTopY = topAreaSegmentCenterY - halfTopSegmentHeight * segmentParams.outerLengthPct,
            thickness = actualThickness,
            centerY = topAreaSegmentCenterY,
            halfSegmentHeight = halfTopSegmentHeight,
            topParams = segmentParams,
            bottomParams = rightOrBottomParams,
            leftIsInner = false,
        ),
        color = if ((activatedSegments and 2) != 0) activatedColor else deactivatedColor,
    )

    // 2 -- top right vertical dash
    segmentParams = hexagonalSegmentParams(2, true)
    rightOrBottomParams = hexagonalSegmentParams(2, false)
    // Right columns have their inner edge on the left, so the left-top y uses innerLengthPct and
    // leftIsInner is true. Setting x back by one thickness makes the segment end flush with
    // rightmostX.
    drawPath(
        path = createVerticalSegmentPath(
            leftTopX = rightmostX - actualThickness,
            leftTopY = topAreaSegmentCenterY - halfTopSegmentHeight * segmentParams.innerLengthPct,
            thickness = actualThickness,
            centerY = topAreaSegmentCenterY,
            halfSegmentHeight = halfTopSegmentHeight,
            topParams = segmentParams,
            bottomParams = rightOrBottomParams,
            leftIsInner = true,
        ),
        color = if ((activatedSegments and 4) != 0) activatedColor else deactivatedColor,
    )

    // 3 -- middle horizontal dash
    segmentParams = hexagonalSegmentParams(3, true)
    rightOrBottomParams = hexagonalSegmentParams(3, false)
    // The middle bar straddles the boundary between the areas, with its top half a thickness above
    // topY + topAreaHeight. Like the top bar, it treats its bottom as inner.
    drawPath(
        path = createHorizontalSegmentPath(
            leftTopX = centerX - halfActualHorizontalSegmentWidth * segmentParams.outerLengthPct,
            leftTopY = topY + topAreaHeight - (actualThickness / 2f),
            centerX = centerX,
            thickness = actualThickness,
            halfSegmentWidth = halfActualHorizontalSegmentWidth,
            leftParams = segmentParams,
            rightParams = rightOrBottomParams,
            bottomIsInner = true,
        ),
        color = if ((activatedSegments and 8) != 0) activatedColor else deactivatedColor,
    )

    // 4 -- bottom left vertical dash
    segmentParams = hexagonalSegmentParams(4, true)
    rightOrBottomParams = hexagonalSegmentParams(4, false)
    // Same shape rules as segment 1, placed around the bottom area's segment center.
    drawPath(
        path = createVerticalSegmentPath(
            leftTopX = leftmostX,
            leftTopY = bottomAreaSegmentCenterY - halfBottomSegmentHeight * segmentParams.outerLengthPct,
            thickness = actualThickness,
            centerY = bottomAreaSegmentCenterY,
            halfSegmentHeight = halfBottomSegmentHeight,
            topParams = segmentParams,
            bottomParams = rightOrBottomParams,
            leftIsInner = false,
        ),
        color = if ((activatedSegments and 0x10) != 0) activatedColor else deactivatedColor,
    )

    // 5 -- bottom right vertical dash
    segmentParams = hexagonalSegmentParams(5, true)
    rightOrBottomParams = hexagonalSegmentParams(5, false)
    // Same shape rules as segment 2, placed around the bottom area's segment center.
    drawPath(
        path = createVerticalSegmentPath(
            leftTopX = rightmostX - actualThickness,
            leftTopY = bottomAreaSegmentCenterY - halfBottomSegmentHeight * segmentParams.innerLengthPct,
            thickness = actualThickness,
            centerY = bottomAreaSegmentCenterY,
            halfSegmentHeight = halfBottomSegmentHeight,
            topParams = segmentParams,
            bottomParams = rightOrBottomParams,
            leftIsInner = true,
        ),
        color = if ((activatedSegments and 0x20) != 0) activatedColor else deactivatedColor,
    )

    // 6 -- bottom horizontal dash
    segmentParams = hexagonalSegmentParams(6, true)
    rightOrBottomParams = hexagonalSegmentParams(6, false)
    // The bottom bar sits flush with bottomY, and its outer edge is the bottom one. So
    // bottomIsInner is false and the left-top x, which lies on the inner edge, uses
    // innerLengthPct.
    drawPath(
        path = createHorizontalSegmentPath(
            leftTopX = centerX - halfActualHorizontalSegmentWidth * segmentParams.innerLengthPct,
            leftTopY = bottomY - actualThickness,
            centerX = centerX,
            thickness = actualThickness,
            halfSegmentWidth = halfActualHorizontalSegmentWidth,
            leftParams = segmentParams,
            rightParams = rightOrBottomParams,
            bottomIsInner = false,
        ),
        color = if ((activatedSegments and 0x40) != 0) activatedColor else deactivatedColor,
    )

    if (debuggingEnabled) {
        // A stroke width of 0 draws a hairline. The first rectangle outlines the whole cell and
        // the second the padded drawable area.
        drawRect(
            brush = SolidColor(Color.Red),
            topLeft = origin,
            size = Size(width, height),
            style = Stroke(width = 0f),
        )
        drawRect(
            brush = SolidColor(Color.Red),
            topLeft = Offset(leftmostX, topY),
            size = Size(drawableWidth, drawableHeight),
            style = Stroke(width = 0f),
        )
        // Blue marks the horizontal center. The green lines mark the top segment center, the
        // boundary between the areas and the bottom segment center.
        drawLine(
            brush = SolidColor(Color.Blue),
            start = Offset(centerX, topY),
            end = Offset(centerX, topY + drawableHeight),
        )
        drawLine(
            brush = SolidColor(Color.Green),
            start = Offset(leftmostX, topAreaSegmentCenterY),
            end = Offset(leftmostX + drawableWidth, topAreaSegmentCenterY),
        )
        drawLine(
            brush = SolidColor(Color.Green),
            start = Offset(leftmostX, topY + topAreaHeight),
            end = Offset(leftmostX + drawableWidth, topY + topAreaHeight),
        )
        drawLine(
            brush = SolidColor(Color.Green),
            start = Offset(leftmostX, bottomAreaSegmentCenterY),
            end = Offset(leftmostX + drawableWidth, bottomAreaSegmentCenterY),
        )
    }
}

/**
 * Builds a six-point outline of a horizontal bar with its top-left corner at (leftTopX, leftTopY).
 * The caller must derive leftTopX with the same length pct this function uses for the top edge:
 * outerLengthPct when bottomIsInner is true, otherwise innerLengthPct. Each end comes to a tip
 * beyond the core span of centerX ± halfSegmentWidth.
 */
private fun createHorizontalSegmentPath(
    leftTopX: Float,
    leftTopY: Float,
    centerX: Float,
    thickness: Float,
    halfSegmentWidth: Float,
    leftParams: HexagonalSegmentParams,
    rightParams: HexagonalSegmentParams,
    bottomIsInner: Boolean,
): Path {
    val rectLeftX = centerX - halfSegmentWidth
    val rectRightX = centerX + halfSegmentWidth
    // extThicknessVertPct counts across the thickness from the outer edge. When the bottom is not
    // inner, the value is flipped, so 0.3 puts the tip 0.3 thickness above the bottom edge.
    val leftExtThicknessVertPct = if (bottomIsInner) leftParams.extThicknessVertPct else 1 - leftParams.extThicknessVertPct
    val rightExtThicknessVertPct = if (bottomIsInner) rightParams.extThicknessVertPct else 1 - rightParams.extThicknessVertPct

    // The tip reaches past the core end by extThicknessHorizPct of the thickness. For example,
    // thickness 11.46 with 0.5 puts it 5.73 left of rectLeftX.
    val leftMiddleX = rectLeftX - thickness * leftParams.extThicknessHorizPct
    val leftMiddleY = leftTopY  + (thickness * leftExtThicknessVertPct)

    // Edge ends are fractions of the half width measured from centerX. A pct of 1 ends exactly at
    // the core end, and smaller values pull that corner inward to bevel the end.
    val leftBottomX = centerX - halfSegmentWidth * (if (bottomIsInner) leftParams.innerLengthPct else leftParams.outerLengthPct)
    val leftBottomY = leftTopY + thickness

    val rightTopX = centerX + halfSegmentWidth * (if (bottomIsInner) rightParams.outerLengthPct else rightParams.innerLengthPct)
    val rightTopY = leftTopY

    val rightMiddleX = rectRightX + thickness * rightParams.extThicknessHorizPct
    val rightMiddleY = rightTopY + (thickness * rightExtThicknessVertPct)

    val rightBottomX = centerX + halfSegmentWidth * (if (bottomIsInner) rightParams.innerLengthPct else rightParams.outerLengthPct)
    val rightBottomY = leftBottomY

    // Points run from the left tip along the top edge to the right tip and back along the bottom
    // edge. close() joins the bottom-left corner to the left tip.
    return Path().apply {
        moveTo(leftMiddleX, leftMiddleY)
        lineTo(leftTopX, leftTopY)
        lineTo(rightTopX, rightTopY)
        lineTo(rightMiddleX, rightMiddleY)
        lineTo(rightBottomX, rightBottomY)
        lineTo(leftBottomX, leftBottomY)
        close()
    }
}

/**
 * Builds the vertical counterpart, with tips above rectTop and below rectBottom. leftTopY must be
 * derived with innerLengthPct when leftIsInner is true and with outerLengthPct otherwise, matching
 * how leftBottomY is computed.
 */
private fun createVerticalSegmentPath(
    leftTopX: Float,
    leftTopY: Float,
    thickness: Float,
    centerY: Float,
    halfSegmentHeight: Float,
    topParams: HexagonalSegmentParams,
    bottomParams: HexagonalSegmentParams,
    leftIsInner: Boolean,
): Path {
    val rectTop = centerY - halfSegmentHeight
    val rectBottom = centerY + halfSegmentHeight
    // As in the horizontal builder, extThicknessVertPct is measured from the outer edge: from the
    // left when the left edge is outer, and from the right when leftIsInner is true.
    val topExtThicknessVertPct = if (leftIsInner) 1 - topParams.extThicknessVertPct else topParams.extThicknessVertPct
    val bottomExtThicknessVertPct = if (leftIsInner) 1 - bottomParams.extThicknessVertPct else bottomParams.extThicknessVertPct

    val topMiddleX = leftTopX + (thickness * topExtThicknessVertPct)
    // Here extThicknessHorizPct moves the tip along the segment's length, beyond the core ends,
    // rather than sideways.
    val topMiddleY = rectTop - thickness * topParams.extThicknessHorizPct

    val rightTopX = leftTopX + thickness
    // The right edge is inner for left columns and outer for right columns, so its pct choice is
    // the reverse of the left edge's.
    val rightTopY = centerY - (halfSegmentHeight * (if (leftIsInner) topParams.outerLengthPct else topParams.innerLengthPct))

    val rightBottomX = rightTopX
    val rightBottomY = centerY + (halfSegmentHeight * (if (leftIsInner) bottomParams.outerLengthPct else bottomParams.innerLengthPct))

    val bottomMiddleX = leftTopX + (thickness * bottomExtThicknessVertPct)
    val bottomMiddleY = rectBottom + thickness * bottomParams.extThicknessHorizPct

    val leftBottomX = leftTopX
    val leftBottomY = centerY + (halfSegmentHeight * if (leftIsInner) bottomParams.innerLengthPct else bottomParams.outerLengthPct)

    return Path().apply {
        // Points run from the bottom tip up the left edge, round the top tip and down the right
        // edge. close() returns to the bottom tip.
        moveTo(bottomMiddleX, bottomMiddleY)
        lineTo(leftBottomX, leftBottomY)
        lineTo(leftTopX, leftTopY)
        lineTo(topMiddleX, topMiddleY)
        lineTo(rightTopX, rightTopY)
        lineTo(rightBottomX, rightBottomY)
        close()
    }
}

/**
 * Maps a hex digit, in either case, to its seven-segment glyph (A, b, C, d, E, F for the letters):
 * bit n lights segment n. Any other character lights nothing.
 */
fun translateHexToActiveSegments(c: Char): Int = when (c.uppercaseChar()) {
    '0' -> 0x77
    '1' -> 0x24
    '2' -> 0x5D
    '3' -> 0x6D
    '4' -> 0x2E
    '5' -> 0x6B
    '6' -> 0x7B
    '7' -> 0x25
    '8' -> 0x7F
    '9' -> 0x6F
    'A' -> 0x3F
    'B' -> 0x7A
    'C' -> 0x53
    'D' -> 0x7C
    'E' -> 0x5B
    'F' -> 0x1B
    else -> 0
}
