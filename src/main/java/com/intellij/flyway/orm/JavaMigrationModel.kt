package com.intellij.flyway.orm

/**
 * Input for createJavaMigrationFile.
 */
class JavaMigrationModel(val packageName: String, val className: String)
