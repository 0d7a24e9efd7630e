/*
 * Loads the flyway.png classpath resource once as a Swing icon.
 */
package com.intellij.flyway.core

import javax.swing.Icon
import javax.swing.ImageIcon

object FlywayIcons {
    @JvmField
    val Flyway: Icon = ImageIcon(FlywayIcons::class.java.getResource("/icons/flyway.png"))
}
