/*
 * Provides an editable text field for choosing Flyway callback events, either typed with
 * completion or picked in a dialog. The field text is the only state. It is parsed into events
 * whenever the selection is read. The same shared edition icons mark each event in the list
 * renderer and in the completion popup, so both views look alike.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.flyway.orm.FlywayCallbackEvent
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.ui.component.EventField
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.JBColor
import com.intellij.ui.RelativeFont
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TextIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.Color
import javax.swing.Icon
import javax.swing.JList
import javax.swing.ListCellRenderer

class CallbackEventField(project: Project, variants: List<FlywayCallbackEvent>, isMultiselect: Boolean = false)
  : EventField<FlywayCallbackEvent>(project, variants, isMultiselect, CallbackEventCompletionProvider(variants, isMultiselect)) {
  init {
    this.border = JBUI.Borders.empty()
    // The selection is read when the user clicks, so the dialog opens with whatever ids are
    // currently typed in the field.
    addActionListener { ChooseEventDialog(this, project, selectedCallbacks).show() }
  }

  val singleCallback get() = selectedCallbacks.firstOrNull()

  /**
   * The text is split on commas and each part is trimmed, and ids that match no event are dropped.
   * For example "a, bogus ,b" yields the events for "a" and "b" in that order. Repeated ids are
   * kept.
   */
  val selectedCallbacks: List<FlywayCallbackEvent>
    get() = text.split(',')
      .map { it.trim() }
      .mapNotNull { FlywayCallbackEvent.findById(it) }

  override val renderer: ListCellRenderer<FlywayCallbackEvent> get() = CallbackEventRender()

  override val titleText get() = FlywayResourceBundle.message("choose.callback.event")

  override fun searchBy(event: FlywayCallbackEvent) = event.id

  override fun getHelp() = JpaHelpConstants.Flyway.callbacks

  class CallbackEventRender : ColoredListCellRenderer<FlywayCallbackEvent>() {
    override fun customizeCellRenderer(list: JList<out FlywayCallbackEvent>, value: FlywayCallbackEvent?, index: Int, selected: Boolean, hasFocus: Boolean) {
      if (value != null) {
        // An event marked as a Teams feature gets the red "TE" badge, and any other event gets the
        // black "CE" badge.
        icon = if (value.isFlywayTeams) TEAMS_EDITION_ICON else COMMUNITY_EDITION_ICON
        append(value.id)
        append(" ${value.description}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
    }
  }

  companion object {
    internal val COMMUNITY_EDITION_ICON: Icon = createIcon("CE", JBColor.BLACK)
    internal val TEAMS_EDITION_ICON: Icon = createIcon("TE", JBColor.RED)
    /**
     * Builds a small rounded badge with white text on the given background. Padding and corner
     * radius are scaled for the screen, so the badge stays the same size on HiDPI displays.
     */
    private fun createIcon(text: String, bg: Color) = TextIcon(text, JBColor.WHITE, bg, JBUIScale.scale(2)).apply {
      setRound(JBUIScale.scale(4))
      font = RelativeFont.TINY.derive(JBFont.label())
    }
  }
}
