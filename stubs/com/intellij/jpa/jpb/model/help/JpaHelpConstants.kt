// Stand-in for the JPA model plug-in: help topic ids.
package com.intellij.jpa.jpb.model.help

object JpaHelpConstants {
    object Flyway {
        const val callbacks = "jpb.flyway.callbacks"
    }

    object PluginDoc {
        const val flywayCallbacks = "jpb.doc.flyway.callbacks"
    }
}
