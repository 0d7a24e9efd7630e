/*
 * Lists Flyway callback events, each with the id string Flyway uses, a localized description and a
 * flag for events that only Flyway Teams offers. The companion maps an id back to its constant and
 * gives the list offered for Java callbacks, which leaves out CREATE_SCHEMA. FlywayJavaCreator
 * writes a selected constant into generated code by its Kotlin constant name, such as
 * BEFORE_MIGRATE, not by its id.
 */
package com.intellij.flyway.orm

import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.Nls

/**
 * isFlywayTeams defaults to false, so an entry is marked Teams-only only where it passes true
 * explicitly.
 */
enum class FlywayCallbackEvent(@NlsSafe val id: String,
                               @Nls val description: String,
                               val isFlywayTeams: Boolean = false) {
    /**
     * Entry arguments are evaluated when the enum class is initialized, so each description is
     * looked up once, in the locale active at that moment.
     */
    BEFORE_MIGRATE("beforeMigrate", FlywayResourceBundle.message("FlywayCallbackEvent.beforeMigrate")),
    BEFORE_REPEATABLES("beforeRepeatables", FlywayResourceBundle.message("FlywayCallbackEvent.beforeRepeatables")),

    BEFORE_EACH_MIGRATE("beforeEachMigrate", FlywayResourceBundle.message("FlywayCallbackEvent.beforeEachMigrate")),
    /**
     * The statement-level migrate events pass true, while the per-migration events around them
     * keep the false default.
     */
    BEFORE_EACH_MIGRATE_STATEMENT("beforeEachMigrateStatement", FlywayResourceBundle.message("FlywayCallbackEvent.beforeEachMigrateStatement"), true),
    AFTER_EACH_MIGRATE_STATEMENT("afterEachMigrateStatement", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachMigrateStatement"), true),
    AFTER_EACH_MIGRATE_STATEMENT_ERROR("afterEachMigrateStatementError", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachMigrateStatementError"), true),
    AFTER_EACH_MIGRATE("afterEachMigrate", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachMigrate")),
    AFTER_EACH_MIGRATE_ERROR("afterEachMigrateError", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachMigrateError")),

    AFTER_MIGRATE("afterMigrate", FlywayResourceBundle.message("FlywayCallbackEvent.afterMigrate")),
    AFTER_VERSIONED("afterVersioned", FlywayResourceBundle.message("FlywayCallbackEvent.afterVersioned")),
    AFTER_MIGRATE_ERROR("afterMigrateError", FlywayResourceBundle.message("FlywayCallbackEvent.afterMigrateError")),

    /**
     * Every undo event, including the error variants below, passes true.
     */
    BEFORE_UNDO("beforeUndo", FlywayResourceBundle.message("FlywayCallbackEvent.beforeUndo"), true),
    BEFORE_EACH_UNDO("beforeEachUndo", FlywayResourceBundle.message("FlywayCallbackEvent.beforeEachUndo"), true),
    BEFORE_EACH_UNDO_STATEMENT("beforeEachUndoStatement", FlywayResourceBundle.message("FlywayCallbackEvent.beforeEachUndoStatement"), true),
    AFTER_EACH_UNDO_STATEMENT("afterEachUndoStatement", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachUndoStatement"), true),
    AFTER_EACH_UNDO_STATEMENT_ERROR("afterEachUndoStatementError", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachUndoStatementError"), true),
    AFTER_EACH_UNDO("afterEachUndo", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachUndo"), true),
    AFTER_EACH_UNDO_ERROR("afterEachUndoError", FlywayResourceBundle.message("FlywayCallbackEvent.afterEachUndoError"), true),

    AFTER_UNDO("afterUndo", FlywayResourceBundle.message("FlywayCallbackEvent.afterUndo"), true),
    AFTER_UNDO_ERROR("afterUndoError", FlywayResourceBundle.message("FlywayCallbackEvent.afterUndoError"), true),


    BEFORE_CLEAN("beforeClean", FlywayResourceBundle.message("FlywayCallbackEvent.beforeClean")),
    AFTER_CLEAN("afterClean", FlywayResourceBundle.message("FlywayCallbackEvent.afterClean")),
    AFTER_CLEAN_ERROR("afterCleanError", FlywayResourceBundle.message("FlywayCallbackEvent.afterCleanError")),

    BEFORE_INFO("beforeInfo", FlywayResourceBundle.message("FlywayCallbackEvent.beforeInfo")),
    AFTER_INFO("afterInfo", FlywayResourceBundle.message("FlywayCallbackEvent.afterInfo")),
    AFTER_INFO_ERROR("afterInfoError", FlywayResourceBundle.message("FlywayCallbackEvent.afterInfoError")),

    BEFORE_VALIDATE("beforeValidate", FlywayResourceBundle.message("FlywayCallbackEvent.beforeValidate")),
    AFTER_VALIDATE("afterValidate", FlywayResourceBundle.message("FlywayCallbackEvent.afterValidate")),
    AFTER_VALIDATE_ERROR("afterValidateError", FlywayResourceBundle.message("FlywayCallbackEvent.afterValidateError")),

    BEFORE_BASELINE("beforeBaseline", FlywayResourceBundle.message("FlywayCallbackEvent.beforeBaseline")),
    AFTER_BASELINE("afterBaseline", FlywayResourceBundle.message("FlywayCallbackEvent.afterBaseline")),
    AFTER_BASELINE_ERROR("afterBaselineError", FlywayResourceBundle.message("FlywayCallbackEvent.afterBaselineError")),

    BEFORE_REPAIR("beforeRepair", FlywayResourceBundle.message("FlywayCallbackEvent.beforeRepair")),
    AFTER_REPAIR("afterRepair", FlywayResourceBundle.message("FlywayCallbackEvent.afterRepair")),
    AFTER_REPAIR_ERROR("afterRepairError", FlywayResourceBundle.message("FlywayCallbackEvent.afterRepairError")),

    /**
     * CREATE_SCHEMA is the only entry that javaValues leaves out.
     */
    CREATE_SCHEMA("createSchema", FlywayResourceBundle.message("FlywayCallbackEvent.createSchema"));

    companion object {
        /**
         * Scans entries in declaration order with a case-sensitive comparison, so "BeforeMigrate"
         * does not match. A null or unknown id returns null. The ids are all distinct, so at most
         * one entry can match.
         */
        fun findById(id: String?): FlywayCallbackEvent? = entries.firstOrNull { it.id == id }
        /**
         * Returns a new list in declaration order holding every entry except CREATE_SCHEMA.
         */
        fun javaValues(): List<FlywayCallbackEvent> = entries.filterNot { it == CREATE_SCHEMA }
    }
}
