package com.brasazo.impasse

object PasswordSearchKeySelector : (Password) -> Any {
    override fun invoke(password: Password): Any {
        // User name followed by password with no separator, e.g. "bob" + "pw1" gives "bobpw1".
        return password.userName + password.password
    }
}
