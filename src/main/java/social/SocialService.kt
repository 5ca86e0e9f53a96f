/*
 * The entry names are lower case, so name gives lower-case text; the suppressions silence the
 * naming checks.
 */
package social

/**
 * The services an item can come from.
 */
@Suppress("EnumEntryName", "EnumNaming")
enum class SocialService {
    app,
    twitter,
    facebook,
}
