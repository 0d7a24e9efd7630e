package com.intellij.flyway.core

/**
 * One Flyway configuration of a module. [locations] is Flyway's comma-separated list; [schemas] likewise,
 * and [schema] is the default schema.
 */
data class FlywayProjectConfigs(
    val moduleName: String?,
    val url: String?,
    val locations: String?,
    val schemas: String?,
    val schema: String?,
    val baselineOnMigrate: Boolean,
)
