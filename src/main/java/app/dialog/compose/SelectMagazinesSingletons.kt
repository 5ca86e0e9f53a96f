package app.dialog.compose

import androidx.compose.ui.platform.x0_2
import c0.k0_2
import c0.v1_2
import f2.t_2
import h0.j_2
import h0.k2_2
import h0.l_2
import h0.p1_2
import java.util.Locale
import l1.x_2
import resources.Colors
import resources.Strings
import t1.e0_2
import theme.AppTheme
import u.l0_2
import u.o0_2
import u.p0_2

object SelectMagazinesSingletons {
    /**
     * The key 1015727762 must stay the same as the one passed to l_2.Z below. Each lambda in this
     * object keeps its own matching key pair.
     */
    val lambda_1: (j_2, Int) -> Unit = o0.c_2.c(1015727762, false) { composer: j_2, it: Int ->
        if ((it and 0xb) != 2 || !composer.j()) {
            // Trace calls run only while l_2.O() is true. Each l_2.Z is paired with an l_2.Y at
            // the end of the same branch.
            if (l_2.O()) {
                l_2.Z(1015727762, it, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-1.<anonymous> (SelectMagazinesScreen.kt:236)")
            }

            v1_2.c(q1.g_2.b(Strings.dismissLabel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, e0_2(0L, t_2.f(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, t_2.f(20), null, 196605, null), composer, 0, 0, 32766)
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (j_2, Int) -> Unit
    val lambda_2: (j_2, Int) -> Unit = o0.c_2.c(779109937, false) { composer: j_2, it: Int ->
        if ((it and 0xb) != 2 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(779109937, it, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-2.<anonymous> (SelectMagazinesScreen.kt:229)")
            }

            // This reuses the Strings.dismissLabel text that lambda_1 shows, so both stay in step.
            k0_2.b(f0.c_2.a(d0.a_2.b_2.a), q1.g_2.b(Strings.dismissLabel, composer, 0), null, q1.c_2.a(Colors.iconTint, composer, 0), composer, 0, 4)
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (j_2, Int) -> Unit
    val lambda_3: (v.g_2, j_2, Int) -> Unit = o0.c_2.c(-78073721, false) { item: v.g_2, composer: j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(-78073721, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-3.<anonymous> (SelectMagazinesScreen.kt:269)")
            }

            // Full-width row holding the header text
            val modifier = p0_2.l(s0.g_2.k0, 0.0F, 1, null)
            val horizontalArrangement = u.a_2.a.b()
            // Each composer.z opens a group that a composer.O closes, and composer.E opens the
            // node that composer.u closes. The five calls after the header text close them in
            // reverse order, so adding or removing one breaks the nesting.
            composer.z(693286680)
            val measurePolicy = l0_2.a(horizontalArrangement, s0.a_2.a.l(), composer, 6)
            composer.z(-1323940314)
            val density = composer.a(x0_2.d())
            val layoutDirection = composer.a(x0_2.i())
            val viewConfiguration = composer.a(x0_2.m())
            val nodeCompanion = n1.a_2.i0
            val factory = nodeCompanion.a()
            val materializer = x_2.a(modifier)
            if (composer.l() !is h0.f_2) {
                h0.i_2.c()
            }
            composer.E()
            // A new node is built from the factory only when composer.g() is true. Otherwise
            // composer.q() reuses the existing node.
            if (composer.g()) {
                composer.s(factory)
            } else {
                composer.q()
            }
            composer.F()
            val updater = k2_2.a(composer)
            // All four values are written between composer.F() and composer.d(). The header text
            // must be emitted after the materializer call so that it sits inside this row.
            k2_2.b(updater, measurePolicy, nodeCompanion.d())
            k2_2.b(updater, density, nodeCompanion.b())
            k2_2.b(updater, layoutDirection, nodeCompanion.c())
            k2_2.b(updater, viewConfiguration, nodeCompanion.f())
            composer.d()
            materializer(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.z(2058660585)
            composer.z(-678309503)
            val rowScope = o0_2.a
            val headerText = q1.g_2.b(Strings.headerTitle, composer, 0)
            val headerStyle = AppTheme.TextStyles.headerStyle()
            v1_2.c(headerText, null, q1.c_2.a(Colors.headerTextColor, composer, 0), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, headerStyle, composer, 0, 0, 32762)
            composer.O()
            composer.O()
            composer.u()
            composer.O()
            composer.O()
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (v.g_2, j_2, Int) -> Unit
    val lambda_4: (v.g_2, j_2, Int) -> Unit = o0.c_2.c(-149764880, false) { itemScope: v.g_2, composer: j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(-149764880, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-4.<anonymous> (SelectMagazinesScreen.kt:280)")
            }

            // Locale.ROOT makes the uppercased title the same on every device. In a Turkish
            // locale, for example, a lowercase "i" would otherwise become a dotted capital.
            val sectionTitle = q1.g_2.b(Strings.firstSectionTitle, composer, 0).uppercase(Locale.ROOT)
            showMagazineHeader(sectionTitle, composer, 0)
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (v.g_2, j_2, Int) -> Unit
    val lambda_5: (v.g_2, j_2, Int) -> Unit = o0.c_2.c(-1186775281, false) { itemScope: v.g_2, composer: j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(-1186775281, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-5.<anonymous> (SelectMagazinesScreen.kt:310)")
            }

            val sectionTitle = q1.g_2.b(Strings.secondSectionTitle, composer, 0).uppercase(Locale.ROOT)
            showMagazineHeader(sectionTitle, composer, 0)
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (v.g_2, j_2, Int) -> Unit
    val lambda_6: (v.g_2, j_2, Int) -> Unit = o0.c_2.c(2071181614, false) { itemScope: v.g_2, composer: j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(2071181614, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectMagazinesScreenKt.lambda-6.<anonymous> (SelectMagazinesScreen.kt:345)")
            }

            val sectionTitle = q1.g_2.b(Strings.thirdSectionTitle, composer, 0).uppercase(Locale.ROOT)
            showMagazineHeader(sectionTitle, composer, 0)
            if (l_2.O()) {
                l_2.Y()
            }

        } else {
            composer.I()
        }
    } as (v.g_2, j_2, Int) -> Unit
}
