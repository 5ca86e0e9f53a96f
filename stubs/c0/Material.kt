// Stand-in for the minified package c0 of a Compose build (androidx.compose.material): Text and Icon,
// handing on to Compose 1.7.6's Material Text and Icon. A set bit i of the last argument means
// "parameter i takes its default".
@file:Suppress("ClassName", "UNUSED_PARAMETER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package c0

import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import app.dialog.compose.compose

private fun <T> Int.pick(bit: Int, value: T, default: T): T = if (this and (1 shl bit) != 0) default else value

/** Text. */
object v1_2 {
    /**
     * In this stub the changed and changed1 flags are ignored, while in a Compose build the
     * compiled Text reads them to skip recomposing when its arguments have not changed.
     */
    fun c(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: FontStyle?,
        fontWeight: FontWeight?, fontFamily: FontFamily?, letterSpacing: Long, textDecoration: TextDecoration?,
        textAlign: TextAlign?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?, composer: Composer, changed: Int,
        changed1: Int, default: Int,
    ) = composer.compose {
        Text(
            text,
            default.pick(1, modifier, null) ?: Modifier,
            default.pick(2, Color(color.toULong()), Color.Unspecified),
            default.pick(3, TextUnit(fontSize), TextUnit.Unspecified),
            default.pick(4, fontStyle, null),
            default.pick(5, fontWeight, null),
            default.pick(6, fontFamily, null),
            default.pick(7, TextUnit(letterSpacing), TextUnit.Unspecified),
            default.pick(8, textDecoration, null),
            default.pick(9, textAlign, null),
            default.pick(10, TextUnit(lineHeight), TextUnit.Unspecified),
            default.pick(11, TextOverflow(overflow), TextOverflow.Clip),
            default.pick(12, softWrap, true),
            default.pick(13, maxLines, Int.MAX_VALUE),
            onTextLayout = default.pick(14, onTextLayout, null) ?: {},
            style = default.pick(15, style, null) ?: LocalTextStyle.current,
        )
    }
}

/** Icon. */
object k0_2 {
    /**
     * Here changed is ignored too, whereas the compiled Icon uses it to skip recomposition when
     * nothing changed.
     */
    fun b(
        imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Long, composer: Composer,
        changed: Int, default: Int,
    ) = composer.compose {
        Icon(
            imageVector,
            contentDescription,
            default.pick(2, modifier, null) ?: Modifier,
            default.pick(3, Color(tint.toULong()), null)
                ?: LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
        )
    }
}
