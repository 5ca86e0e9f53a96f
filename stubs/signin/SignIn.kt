// Stand-in for the sign-in service: there is one local user, named by the system property
// signin.user (default "local"); no account server is asked.
package signin

object SignIn {
    val userId: String
        get() = System.getProperty("signin.user") ?: "local"
}
