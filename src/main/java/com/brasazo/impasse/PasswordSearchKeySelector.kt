package com.brasazo.impasse

object PasswordSearchKeySelector : (Password) -> Any {
    override fun invoke(password: Password): Any {
        // The whole entry, e.g. "Password(category=Social, description=Email, userName=bob, password=pw1)",
        // so two entries sharing a user name and password still get distinct keys.
        return password.toString()
    }
}
