// Stand-in for the sign-in service, which this program does not hold: nobody is signed in until a
// caller signs a user in with their roles.
package app.signin

object SignIn {
    enum class Role { COMMERCIAL, MODELER, BACK_OFFICE }

    /** The roles of the signed-in user; empty when nobody is signed in. */
    @JvmStatic
    var roles: Set<Role> = emptySet()

    @JvmStatic
    fun isSignedIn(): Boolean = roles.isNotEmpty()

    @JvmStatic
    fun has(role: Role): Boolean = role in roles
}
