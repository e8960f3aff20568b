package com.brasazo.impasse

import java.security.SecureRandom

/**
 * The master-password rule: at least 8 characters with an uppercase letter, a lowercase letter and a
 * special character (anything that is not a letter or digit).
 */
class PasswordUtility {
    private val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private val lower = "abcdefghijklmnopqrstuvwxyz"
    private val digits = "0123456789"
    private val special = "!@#$%^&*()-_=+?"

    fun validate(password: String): Boolean =
        password.length >= 8 &&
                password.any { it.isUpperCase() } &&
                password.any { it.isLowerCase() } &&
                password.any { !it.isLetterOrDigit() }

    /** A random 16-character password that passes [validate]. */
    fun generate(): String {
        val random = SecureRandom()
        val all = upper + lower + digits + special
        val chars = listOf(upper, lower, special).map { it[random.nextInt(it.length)] }.toMutableList()
        while (chars.size < 16) chars.add(all[random.nextInt(all.length)])
        chars.shuffle(random)
        return chars.joinToString("")
    }
}
