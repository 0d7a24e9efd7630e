/*
 * Looks up texts in the messages.FlywayResourceBundle bundle and fills their placeholders through
 * MessageFormat.
 */
package com.intellij.flyway.core.msg

import java.text.MessageFormat
import java.util.ResourceBundle

object FlywayResourceBundle {
    private val bundle = ResourceBundle.getBundle("messages.FlywayResourceBundle")

    fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)

    fun messageWithColon(key: String) = message(key) + ":"
}
