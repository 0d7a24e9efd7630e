// Stand-in for the IDE: Swing components with the IDE's small additions (a text field's empty text).
package com.intellij.ui.components

import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Graphics
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JTextField

class StatusText {
    var text = ""
}

open class JBTextField(text: String? = null) : JTextField(text) {
    /** Painted in grey while the field is empty. */
    val emptyText = StatusText()

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (text.isEmpty() && emptyText.text.isNotEmpty()) {
            g.color = Color.GRAY
            g.drawString(emptyText.text, insets.left + 2, insets.top + g.fontMetrics.ascent)
        }
    }
}

class JBCheckBox(text: String? = null) : JCheckBox(text)

class JBLabel(text: String, style: UIUtil.ComponentStyle, fontColor: UIUtil.FontColor) : JLabel(text) {
    init {
        if (style == UIUtil.ComponentStyle.SMALL) font = font.deriveFont(font.size2D - 2)
        if (fontColor == UIUtil.FontColor.BRIGHTER) foreground = Color.GRAY
    }
}
