package com.brasazo.impasse

/** One stored password entry as the vault shows it. */
data class Password(
    val category: String?,
    val description: String?,
    val userName: String?,
    val password: String?
)
