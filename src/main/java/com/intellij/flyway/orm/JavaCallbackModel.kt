/*
 * Carries the values FlywayJavaCreator writes into a callback template.
 */
package com.intellij.flyway.orm

class JavaCallbackModel(
    val packageName: String,
    val className: String,
    val callbackName: String,
    val canHandleInTransaction: Boolean,
    val events: List<FlywayCallbackEvent>,
)
