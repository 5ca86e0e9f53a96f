// Stand-in for the minified package t1 of a Compose build (androidx.compose.ui.text): e0_2 is the
// TextStyle constructor with its default mask, handing on to Compose 1.7.6's TextStyle. A set bit i of
// the mask means "parameter i takes its default".
@file:Suppress("FunctionName", "UNUSED_PARAMETER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package t1

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.TextUnit

fun e0_2(
    color: Long, fontSize: TextUnit, fontWeight: FontWeight?, fontStyle: FontStyle?, fontSynthesis: FontSynthesis?,
    fontFamily: FontFamily?, fontFeatureSettings: String?, letterSpacing: Long, baselineShift: BaselineShift?,
    textGeometricTransform: TextGeometricTransform?, localeList: LocaleList?, background: Long,
    textDecoration: TextDecoration?, shadow: Shadow?, textAlign: TextAlign?, textDirection: TextDirection?,
    lineHeight: TextUnit, textIndent: TextIndent?, mask: Int, marker: Any?,
): TextStyle {
    fun <T> pick(bit: Int, value: T, default: T): T = if (mask and (1 shl bit) != 0) default else value
    return TextStyle(
        color = pick(0, Color(color.toULong()), Color.Unspecified),
        fontSize = pick(1, fontSize, TextUnit.Unspecified),
        fontWeight = pick(2, fontWeight, null),
        fontStyle = pick(3, fontStyle, null),
        fontSynthesis = pick(4, fontSynthesis, null),
        fontFamily = pick(5, fontFamily, null),
        fontFeatureSettings = pick(6, fontFeatureSettings, null),
        letterSpacing = pick(7, TextUnit(letterSpacing), TextUnit.Unspecified),
        baselineShift = pick(8, baselineShift, null),
        textGeometricTransform = pick(9, textGeometricTransform, null),
        localeList = pick(10, localeList, null),
        background = pick(11, Color(background.toULong()), Color.Unspecified),
        textDecoration = pick(12, textDecoration, null),
        shadow = pick(13, shadow, null),
        textAlign = pick(14, textAlign, null) ?: TextAlign.Unspecified,
        textDirection = pick(15, textDirection, null) ?: TextDirection.Unspecified,
        lineHeight = pick(16, lineHeight, TextUnit.Unspecified),
        textIndent = pick(17, textIndent, null),
    )
}
