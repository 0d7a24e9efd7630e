// Stand-in for the IDE: fonts, borders and UI style constants.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.UIManager
import javax.swing.border.Border

object JBFont {
    fun label(): Font = UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 12)
}

object JBUI {
    object Borders {
        fun empty(): Border = BorderFactory.createEmptyBorder()
        /**
         * Not scaled, unlike the IDE's JBUI borders.
         */
        fun emptyLeft(left: Int): Border = BorderFactory.createEmptyBorder(0, left, 0, 0)
    }
}

object UIUtil {
    enum class ComponentStyle { REGULAR, SMALL }
    enum class FontColor { NORMAL, BRIGHTER }
}
