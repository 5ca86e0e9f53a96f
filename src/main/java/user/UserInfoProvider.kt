/*
 * Supplies the signed-in user's id to code that needs it.
 */
package user

/**
 * Who is signed in.
 */
interface UserInfoProvider {
    val userId: String
}
