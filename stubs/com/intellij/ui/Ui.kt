// Stand-in for the IDE: list renderers with coloured fragments, text badges, colours and relative fonts.
package com.intellij.ui

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

object JBColor {
    val BLACK: Color = Color.BLACK
    val WHITE: Color = Color.WHITE
    val RED: Color = Color(0xC7222D)
}

class SimpleTextAttributes private constructor(val fgColor: Color?) {
    companion object {
        @JvmField
        val REGULAR_ATTRIBUTES = SimpleTextAttributes(null)
        @JvmField
        val GRAYED_ATTRIBUTES = SimpleTextAttributes(Color.GRAY)
    }
}

abstract class ColoredListCellRenderer<T> : JLabel(), ListCellRenderer<T> {
    private val fragments = StringBuilder()

    protected abstract fun customizeCellRenderer(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

    /**
     * Fragments are turned into HTML for one JLabel rather than painted one by one, so & and < are
     * escaped and only the foreground colour of the attributes is kept.
     */
    fun append(fragment: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES) {
        val text = fragment.replace("&", "&amp;").replace("<", "&lt;")
        val color = attributes.fgColor
        fragments.append(if (color == null) text else "<font color='#%06x'>%s</font>".format(color.rgb and 0xFFFFFF, text))
    }

    override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
        fragments.setLength(0)
        icon = null
        customizeCellRenderer(list, value, index, selected, hasFocus)
        text = "<html>$fragments</html>"
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
        return this
    }
}

/** A badge: the text on a rounded rectangle. */
class TextIcon(private val text: String, private val foreground: Color, private val background: Color, private val insets: Int) : Icon {
    var font = Font(Font.DIALOG, Font.BOLD, 9)
    private var round = 0

    fun setRound(round: Int) {
        this.round = round
    }

    private val metrics get() = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font)

    override fun getIconWidth() = metrics.stringWidth(text) + 2 * insets
    override fun getIconHeight() = metrics.height + 2 * insets

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        val g2 = g.create() as Graphics2D
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.color = background
        g2.fillRoundRect(x, y, iconWidth, iconHeight, round, round)
        g2.color = foreground
        g2.font = font
        g2.drawString(text, x + insets, y + insets + metrics.ascent)
        g2.dispose()
    }
}

class RelativeFont private constructor(private val scale: Float) {
    fun derive(font: Font): Font = font.deriveFont(font.size2D * scale)

    companion object {
        @JvmField
        val TINY = RelativeFont(0.75f)
    }
}
