/*
 * Holds ten composable lambdas, each built once by composableLambdaInstance with its own integer
 * key and false as the second argument, so each property keeps one instance for the life of the
 * object. Every body takes the same path: it tests the changed bits and composer.skipping, and
 * then either runs its content between paired trace calls or calls skipToGroupEnd(). The first
 * lambda also receives a LazyItemScope and makes a single call with a 12.dp height modifier. The
 * others are cast to (Composer, Int) -> Unit. They render caption, publisher, article, share and
 * tweet fields from fixed sample values with empty callbacks, except one whose body has no
 * content.
 */
package app.dialog.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import model.ContentItem
import resources.Strings
import u.s0_2

/**
 * The suppression covers the lambda keys, bit masks, flag arguments and the 12.dp height, which
 * appear as bare numbers throughout the object.
 */
@Suppress("MagicNumber")
object ComposableSingletons {

    // Lazy list item content
    val spacerItemLambda: ComposableLambda = composableLambdaInstance(
        1045430823,
        false,
    ) { _: LazyItemScope, composer: Composer, changed: Int ->
        if (changed and 0x51 != 16 || !composer.skipping) {
            // This branch runs unless (changed and 0x51) equals exactly 16 and skipping is also
            // true. 0x51 is 81, so with changed = 17 the masked value is 17 and skipping is never
            // consulted because || short-circuits.
            if (isTraceInProgress()) {
                // The key passed here matches the one given to composableLambdaInstance above; change
                // both together in every lambda of this object.
                traceEventStart(
                    1045430823,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-1.<anonymous> " +
                        "(CreateFlipContentScreen.kt:193)",
                )
            }
            // This is the only call between the trace guards. It receives a 12.dp height Modifier,
            // the lambda's composer and 6 as its last argument, which differs from the 48, 384 and
            // 64 passed in the other lambdas.
            s0_2.a(Modifier.height(12.dp), composer, 6)
            if (isTraceInProgress()) {
                // traceEventEnd() sits under the same isTraceInProgress() check as traceEventStart(),
                // so the two calls are always made as a pair or not at all.
                traceEventEnd()
            }
        } else {
            // Reached only when the branch condition is false; none of the body's calls run on
            // this path, and skipToGroupEnd() is called in their place.
            composer.skipToGroupEnd()
        }
    }

    // Empty content
    val emptyLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -211606035,
        false,
    ) { composer: Composer, changed: Int ->
        if (changed and 0xb != 2 || !composer.skipping) {
            // Two-argument lambdas mask with 0xb (11) and compare against 2, unlike the
            // three-argument item lambda above. With changed = 2 the masked value is 2 and skipping
            // decides; with changed = 3 it is 3 and the body runs.
            if (isTraceInProgress()) {
                // Only the key and the changed flags reach the trace here. The string argument
                // just labels the event and has no effect on what is composed.
                traceEventStart(
                    -211606035,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-2.<anonymous> " +
                        "(CreateFlipContentScreen.kt:766)",
                )
            }
            // Nothing sits between the paired trace guards, so this lambda makes no other calls;
            // the else branch still calls skipToGroupEnd() like the others.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // skipToGroupEnd() lets the composer keep this group's previous result, and for this
            // empty body that result holds no content either way.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    // Caption with caption enabled
    val captionEnabledLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        1303066734,
        false,
    ) { composer: Composer, changed: Int ->
        if (changed and 0xb != 2 || !composer.skipping) {
            // With changed = 0 the masked value is 0, which is not 2, so the body runs without
            // checking skipping. Only values whose masked bits equal 2, such as 2 or 6, defer to
            // skipping.
            if (isTraceInProgress()) {
                traceEventStart(
                    1303066734,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-3.<anonymous> " +
                        "(CreateFlipContentScreen.kt:801)",
                )
            }
            // The sample CaptionItem's third argument is true here and false in
            // captionDisabledLambda. The other eight arguments and the rest of the call are
            // identical in both lambdas.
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
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    // Caption with caption disabled
    val captionDisabledLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        620296505,
        false,
    ) { composer: Composer, changed: Int ->
        if (changed and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                // The key 620296505 is used twice in this lambda, as the instance key and as the
                // trace key, and it differs from the key of every other lambda in the object.
                traceEventStart(
                    620296505,
                    changed,
                    -1,
                    "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                        "\$CreateFlipContentScreenKt.lambda-4.<anonymous> " +
                        "(CreateFlipContentScreen.kt:824)",
                )
            }
            // Because {} is the second argument, any callback CaptionField invokes does nothing,
            // so this lambda only displays the field with its fixed sample values.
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
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    // Publisher
    val publisherLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -2087121424,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2087121424,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-5.<anonymous> " +
                            "(CreateFlipContentScreen.kt:847)",
                    )
                }
                // PublisherItem takes eight arguments here, one fewer than the CaptionItem and
                // ArticleItem calls, with fixed text in four of them and 0L last.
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    // Article
    val articleLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1187375323,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1187375323,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-6.<anonymous> " +
                            "(CreateFlipContentScreen.kt:869)",
                    )
                }
                // ArticleField gets the same trailing arguments as CaptionField and
                // PublisherField: a no-op callback, the composer and 48. A change to one field's
                // calling convention must therefore be checked against all three.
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    // Share
    val shareLabelLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1895531651,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1895531651,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-7.<anonymous> " +
                            "(CreateFlipContentScreen.kt:892)",
                    )
                }
                // Both strings are looked up through q1.g_2.b with a Strings key, the composer and
                // 0 on each run of the body, so they are read during composition rather than held
                // in the object. ShareAction then gets {} and 384.
                ShareAction(
                    q1.g_2.b(Strings.share_label, composer, 0),
                    q1.g_2.b(Strings.share_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    // Tweet
    val tweetLabelLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1578413393,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1578413393,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-8.<anonymous> " +
                            "(CreateFlipContentScreen.kt:907)",
                    )
                }
                // This call has the same argument shape as the ShareAction call in
                // shareLabelLambda, with the tweet keys in place of the share keys and the same
                // no-op callback and 384.
                TweetAction(
                    q1.g_2.b(Strings.tweet_label, composer, 0),
                    q1.g_2.b(Strings.tweet_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    // Share
    val shareIconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1411305654,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1411305654,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-9.<anonymous> " +
                            "(CreateFlipContentScreen.kt:922)",
                    )
                }
                // This lambda differs from shareLabelLambda only in its two Strings keys,
                // share_alt_label and share_alt_message. The composable, the callback and 384 are
                // unchanged.
                ShareAction(
                    q1.g_2.b(Strings.share_alt_label, composer, 0),
                    q1.g_2.b(Strings.share_alt_message, composer, 0),
                    {},
                    composer,
                    384,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    // Tweet with a message formatted with the twitter.com host
    val twitterIconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            2623742,
            false,
        ) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    // The lambda numbers in these trace labels run in declaration order, from 1 in
                    // spacerItemLambda to 10 here.
                    traceEventStart(
                        2623742,
                        changed,
                        -1,
                        "com.flipboard.flip_compose.dialog.ComposableSingletons" +
                            "\$CreateFlipContentScreenKt.lambda-10.<anonymous> " +
                            "(CreateFlipContentScreen.kt:937)",
                    )
                }
                // The label comes from the same lookup as in tweetLabelLambda. The message,
                // however, comes from q1.g_2.c, which is given the tweet_message_format key, a
                // one-element Any array and 64, whereas the b calls pass 0 in that last position.
                TweetAction(
                    q1.g_2.b(Strings.tweet_label, composer, 0),
                    q1.g_2.c(Strings.tweet_message_format, arrayOf<Any>("twitter.com"), composer, 64),
                    {},
                    composer,
                    384,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit
}
