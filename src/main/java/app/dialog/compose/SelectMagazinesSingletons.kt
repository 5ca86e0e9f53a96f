/*
 * Holds six composable lambdas as fields of one object, each built once by
 * composableLambdaInstance under its own integer key and then shared by every caller. Two have the
 * (Composer, Int) shape and are cast to it; the other four are ComposableLambda values whose body
 * also receives a LazyItemScope. Every body first tests the changed bitmask together with
 * composer.skipping, then either runs its content inside a trace bracket or calls skipToGroupEnd.
 * The three section-header lambdas differ only in which Strings entry they upper-case for
 * showMagazineHeader, while headerRowLambda opens its layout node by hand through Composer group
 * and node calls.
 */
@file:OptIn(InternalComposeApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.sp
import c0.k0_2
import c0.v1_2
import java.util.Locale
import resources.Colors
import resources.Strings
import t1.e0_2
import theme.AppTheme
import u.l0_2

object SelectMagazinesSingletons {
    /**
     * The key 1015727762 must stay the same as the one passed to traceEventStart below. Each lambda in
     * this object keeps its own matching key pair.
     */
    val dismissTextLambda: (Composer, Int) -> Unit = composableLambdaInstance(1015727762, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
            // Trace calls run only while isTraceInProgress() is true. Each traceEventStart is
            // paired with a traceEventEnd at the end of the same branch.
            if (isTraceInProgress()) {
                traceEventStart(1015727762, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-1.<anonymous> (SelectMagazinesScreen.kt:236)")
            }

            // The text passed here is resolved by q1.g_2.b from Strings.dismissLabel, and the e0_2
            // argument carries 14.sp in its second slot and 20.sp near its end, with the other
            // slots left null or zero.
            v1_2.c(q1.g_2.b(Strings.dismissLabel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, e0_2(0L, 14.sp, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 20.sp, null, 196605, null), composer, 0, 0, 32766)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            // Reached only when changed masked with 0xb equals 2 and composer.skipping is true,
            // for example changed = 2 gives 2 and 0xb = 2. skipToGroupEnd then keeps the previous
            // output without running the body.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
    /**
     * Has the same (Composer, Int) shape and skip test as dismissTextLambda, so it fits any slot
     * expecting that function type. Its key 779109937 appears only here and in the traceEventStart
     * below.
     */
    val closeIconLambda: (Composer, Int) -> Unit = composableLambdaInstance(779109937, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(779109937, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-2.<anonymous> (SelectMagazinesScreen.kt:229)")
            }

            // This reuses the Strings.dismissLabel text that dismissTextLambda shows, so both stay in step.
            k0_2.b(Icons.Outlined.Close, q1.g_2.b(Strings.dismissLabel, composer, 0), null, q1.c_2.a(Colors.iconTint, composer, 0), composer, 0, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
    /**
     * Unlike the first two, this lambda also receives a LazyItemScope, which the body never reads,
     * and tests changed with mask 0x51 against 16. changed = 16 gives 16 and 0x51 = 16, which
     * allows a skip while composing is skipping. changed = 17 gives 17, so the body runs.
     */
    val headerRowLambda: ComposableLambda = composableLambdaInstance(-78073721, false) { item: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-78073721, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-3.<anonymous> (SelectMagazinesScreen.kt:269)")
            }

            // Full-width row holding the header text
            val modifier = Modifier.fillMaxWidth()
            val horizontalArrangement = Arrangement.Start
            // Each startReplaceableGroup opens a group that an endReplaceableGroup closes, and
            // startReusableNode opens the node that endNode closes. The five calls after the header
            // text close them in reverse order, so adding or removing one breaks the nesting.
            composer.startReplaceableGroup(693286680)
            // measurePolicy is the value l0_2.a returns for Arrangement.Start and Alignment.Top.
            // It is computed before the group keyed -1323940314 opens and written into the node
            // later by updater.set.
            val measurePolicy = l0_2.a(horizontalArrangement, Alignment.Top, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            // These three values are read from composition locals at this point of the tree, so
            // the node gets whatever density, direction and view configuration are in effect for
            // this item.
            val density = composer.consume(LocalDensity)
            val layoutDirection = composer.consume(LocalLayoutDirection)
            val viewConfiguration = composer.consume(LocalViewConfiguration)
            val nodeCompanion = ComposeUiNode
            val factory = nodeCompanion.Constructor
            // materializerOf turns the fillMaxWidth modifier into a lambda that is called only
            // after the node's properties are set. The cast lets it be invoked with an updater,
            // the composer and a changed flag.
            val materializer = materializerOf(modifier) as ComposableLambda
            // The applier is checked before any node is created, and invalidApplier is called when
            // the check fails.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A new node is built from the factory only when composer.inserting is true. Otherwise
            // composer.useNode() reuses the existing node.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            composer.disableReusing()
            // The Updater wraps this same composer, so each set call below targets the node that
            // was just created or reused.
            val updater = Updater<ComposeUiNode>(composer)
            // All four values are written between disableReusing() and enableReusing(). The
            // header text must be emitted after the materializer call so that it sits inside this row.
            updater.set(measurePolicy, nodeCompanion.SetMeasurePolicy)
            updater.set(density, nodeCompanion.SetDensity)
            updater.set(layoutDirection, nodeCompanion.SetLayoutDirection)
            updater.set(viewConfiguration, nodeCompanion.SetViewConfiguration)
            composer.enableReusing()
            materializer(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            // These two groups wrap only the header content. Their keys must stay fixed between
            // compositions, or the content is treated as new.
            composer.startReplaceableGroup(2058660585)
            composer.startReplaceableGroup(-678309503)
            val headerText = q1.g_2.b(Strings.headerTitle, composer, 0)
            val headerStyle = AppTheme.TextStyles.headerStyle()
            // Unlike the dismiss text, the colour comes from Colors.headerTextColor and the style
            // from AppTheme.TextStyles.headerStyle(), and the last argument is 32762 rather than
            // 32766.
            v1_2.c(headerText, null, q1.c_2.a(Colors.headerTextColor, composer, 0), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, headerStyle, composer, 0, 0, 32762)
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            // Reached when changed masked with 0x51 equals 16 and composer.skipping is true. The
            // whole row, including its node, is then left as last composed.
            composer.skipToGroupEnd()
        }
    }
    val firstSectionHeaderLambda: ComposableLambda = composableLambdaInstance(-149764880, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-149764880, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-4.<anonymous> (SelectMagazinesScreen.kt:280)")
            }

            // Locale.ROOT keeps the upper-casing independent of the device locale, so a title
            // containing "i" becomes "I" even under Turkish settings.
            val sectionTitle = q1.g_2.b(Strings.firstSectionTitle, composer, 0).uppercase(Locale.ROOT)
            // All three section lambdas hand their title to showMagazineHeader the same way, so a
            // change to the section header's look belongs there rather than here.
            showMagazineHeader(sectionTitle, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
    val secondSectionHeaderLambda: ComposableLambda = composableLambdaInstance(-1186775281, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1186775281, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-5.<anonymous> (SelectMagazinesScreen.kt:310)")
            }

            // These are the same steps as in firstSectionHeaderLambda but with
            // Strings.secondSectionTitle, and the key -1186775281 must match the one given to
            // traceEventStart above.
            val sectionTitle = q1.g_2.b(Strings.secondSectionTitle, composer, 0).uppercase(Locale.ROOT)
            showMagazineHeader(sectionTitle, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
    val thirdSectionHeaderLambda: ComposableLambda = composableLambdaInstance(2071181614, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(2071181614, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-6.<anonymous> (SelectMagazinesScreen.kt:345)")
            }

            // The third section follows the same pattern with Strings.thirdSectionTitle and key
            // 2071181614, which is repeated in its traceEventStart.
            val sectionTitle = q1.g_2.b(Strings.thirdSectionTitle, composer, 0).uppercase(Locale.ROOT)
            showMagazineHeader(sectionTitle, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            // Skipping here leaves the third section header as it was last composed.
            composer.skipToGroupEnd()
        }
    }
}
