/*
 * Keeps one login session for the whole process. The companion builds the single instance once and
 * getInstance returns it. Its two nullable fields start null, are set one at a time and are
 * cleared together by logout.
 */
package com.brasazo.impasse

/** The one session shared by every screen: the logged-in user's name and master password. */
class SessionManager private constructor() {
    companion object {
        private val sharedInstance = SessionManager()

        fun getInstance(): SessionManager = sharedInstance
    }

    var sessionUserName: String? = null
        /**
         * The renamed accessors keep the property's JVM getter and setter from clashing with the
         * explicit getSessionUserName and setSessionUserName below.
         */
        @JvmName("sessionUserNameValue") get
        @JvmName("sessionUserNameAssign") set

    var sessionMasterPassword: String? = null
        @JvmName("sessionMasterPasswordValue") get
        @JvmName("sessionMasterPasswordAssign") set

    fun getSessionUserName(): String? = sessionUserName

    fun getSessionMasterPassword(): String? = sessionMasterPassword

    fun setUserNameForSession(userName: String?) {
        sessionUserName = userName
    }

    fun setMasterPasswordForSession(masterPassword: String?) {
        sessionMasterPassword = masterPassword
    }

    fun setSessionUserName(userName: String?) = setUserNameForSession(userName)

    fun setSessionMasterPassword(masterPassword: String?) = setMasterPasswordForSession(masterPassword)

    fun logout() {
        sessionUserName = null
        sessionMasterPassword = null
    }
}
