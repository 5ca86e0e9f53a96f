package app.dialog.compose

import f2.h_2
import h0.j_2
import h0.l_2
import model.ContentItem
import o0.c_2
import resources.Strings
import u.p0_2
import u.s0_2
import v.g_2

/**
 * Each val is built once when the object initializes, so every use shares one lambda instance
 * rather than getting a new one per call.
 */
@Suppress("MagicNumber")
object ComposableSingletons {

    // Lazy list item content
    val spacerItemLambda: (g_2, j_2, Int) -> Unit = c_2.c(
        1045430823,
        false,
    ) { _: g_2, composer: j_2, changed: Int ->
        if (changed and 0x51 != 16 || !composer.j()) {
            // This branch runs unless (changed and 0x51) equals exactly 16 and j() also returns
            // true. 0x51 is 81, so with changed = 17 the masked value is 17 and j() is never
            // consulted because || short-circuits.
            if (l_2.O()) {
                // The key passed here matches the one given to c_2.c above; change both together
                // in every lambda of this object.
                l_2.Z(
                    1045430823,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-1.<anonymous> " +
                        "(CreateFlipContentScreen.kt:193)",
                )
            }
            s0_2.a(p0_2.r(s0.g_2.k0, h_2.q(12)), composer, 6)
            if (l_2.O()) {
                // Y() sits under the same O() check as Z(), so the two calls are always made as a
                // pair or not at all.
                l_2.Y()
            }
        } else {
            // Reached only when the branch condition is false; none of the body's calls run on
            // this path, and I() is called in their place.
            composer.I()
        }
    } as (g_2, j_2, Int) -> Unit

    // Empty content
    val emptyLambda: (j_2, Int) -> Unit = c_2.c(
        -211606035,
        false,
    ) { composer: j_2, changed: Int ->
        if (changed and 0xb != 2 || !composer.j()) {
            // Two-argument lambdas mask with 0xb (11) and compare against 2, unlike the
            // three-argument item lambda above. With changed = 2 the masked value is 2 and j()
            // decides; with changed = 3 it is 3 and the body runs.
            if (l_2.O()) {
                l_2.Z(
                    -211606035,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-2.<anonymous> " +
                        "(CreateFlipContentScreen.kt:766)",
                )
            }
            // Nothing sits between the paired Z()/Y() guards, so this lambda makes no other calls;
            // the else branch still calls I() like the others.
            if (l_2.O()) {
                l_2.Y()
            }
        } else {
            composer.I()
        }
    } as (j_2, Int) -> Unit

    // Caption with caption enabled
    val captionEnabledLambda: (j_2, Int) -> Unit = c_2.c(
        1303066734,
        false,
    ) { composer: j_2, changed: Int ->
        if (changed and 0xb != 2 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(
                    1303066734,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-3.<anonymous> " +
                        "(CreateFlipContentScreen.kt:801)",
                )
            }
            // Sample item built from placeholder text, empty strings and 0L. It differs from the
            // one in captionDisabledLambda only in the third argument, true here.
            CaptionField(
                ContentItem.CaptionItem(
                    "",
                    "Caption",
                    true,
                    "Flip Name",
                    "Author Name",
                    "",
                    "",
                    "",
                    0L,
                ),
                {},
                composer,
                48,
            )
            if (l_2.O()) {
                l_2.Y()
            }
        } else {
            composer.I()
        }
    } as (j_2, Int) -> Unit

    // Caption with caption disabled
    val captionDisabledLambda: (j_2, Int) -> Unit = c_2.c(
        620296505,
        false,
    ) { composer: j_2, changed: Int ->
        if (changed and 0xb != 2 || !composer.j()) {
            if (l_2.O()) {
                l_2.Z(
                    620296505,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-4.<anonymous> " +
                        "(CreateFlipContentScreen.kt:824)",
                )
            }
            // Same sample as the enabled caption except that the third argument is false.
            CaptionField(
                ContentItem.CaptionItem(
                    "",
                    "Caption",
                    false,
                    "Flip Name",
                    "Author Name",
                    "",
                    "",
                    "",
                    0L,
                ),
                {},
                composer,
                48,
            )
            if (l_2.O()) {
                l_2.Y()
            }
        } else {
            composer.I()
        }
    } as (j_2, Int) -> Unit

    // Publisher
    val publisherLambda: (j_2, Int) -> Unit =
        c_2.c(
            -2087121424,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        -2087121424,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-5.<anonymous> " +
                            "(CreateFlipContentScreen.kt:847)",
                    )
                }
                PublisherField(
                    ContentItem.PublisherItem(
                        "",
                        "Title",
                        "Description",
                        "Author",
                        "",
                        "Publisher Name",
                        "",
                        0L,
                    ),
                    {},
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit

    // Article
    val articleLambda: (j_2, Int) -> Unit =
        c_2.c(
            1187375323,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        1187375323,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-6.<anonymous> " +
                            "(CreateFlipContentScreen.kt:869)",
                    )
                }
                ArticleField(
                    ContentItem.ArticleItem(
                        "",
                        "",
                        "Article Title",
                        "Flip Name",
                        "Item Attribution",
                        "",
                        "",
                        "",
                        0L,
                    ),
                    {},
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit

    // Share
    val shareLabelLambda: (j_2, Int) -> Unit =
        c_2.c(
            1895531651,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        1895531651,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-7.<anonymous> " +
                            "(CreateFlipContentScreen.kt:892)",
                    )
                }
                ShareAction(
                    q1.g_2.b(Strings.share_label, composer, 0),
                    q1.g_2.b(Strings.share_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit

    // Tweet
    val tweetLabelLambda: (j_2, Int) -> Unit =
        c_2.c(
            1578413393,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        1578413393,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-8.<anonymous> " +
                            "(CreateFlipContentScreen.kt:907)",
                    )
                }
                TweetAction(
                    q1.g_2.b(Strings.tweet_label, composer, 0),
                    q1.g_2.b(Strings.tweet_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit

    // Share
    val shareIconLambda: (j_2, Int) -> Unit =
        c_2.c(
            1411305654,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        1411305654,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-9.<anonymous> " +
                            "(CreateFlipContentScreen.kt:922)",
                    )
                }
                // Same shape as shareLabelLambda, but with the alternate share label and message
                // strings.
                ShareAction(
                    q1.g_2.b(Strings.share_alt_label, composer, 0),
                    q1.g_2.b(Strings.share_alt_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit

    // Tweet with a message formatted with the twitter.com host
    val twitterIconLambda: (j_2, Int) -> Unit =
        c_2.c(
            2623742,
            false,
        ) { composer: j_2, changed: Int ->
            if (changed and 0xb != 2 || !composer.j()) {
                if (l_2.O()) {
                    l_2.Z(
                        2623742,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-10.<anonymous> " +
                            "(CreateFlipContentScreen.kt:937)",
                    )
                }
                // Same label as tweetLabelLambda, but the message comes from q1.g_2.c with
                // "twitter.com" as the only element of the argument array.
                TweetAction(
                    q1.g_2.b(Strings.tweet_label, composer, 0),
                    q1.g_2.c(Strings.tweet_message_format, arrayOf<Any>("twitter.com"), composer, 64),
                    {},
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        } as (j_2, Int) -> Unit
}
