// Stand-in for the JPA model plug-in: its message bundle, holding the keys that this module uses.
package com.intellij.jpa.jpb.model.core.msg

import java.text.MessageFormat

object JpaModelBundle {
    private val texts = mapOf(
        "EntityPropertiesPanel.className" to "Class name",
        "field.required" to "{0} is required",
        "directory" to "Directory",
        "db.connection" to "DB connection",
    )

    fun message(key: String, vararg params: Any): String = MessageFormat.format(texts.getValue(key), *params)
    fun messageWithColon(key: String) = message(key) + ":"
}
