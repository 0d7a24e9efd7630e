/*
 * Supplies completion for Flyway callback event ids, tagging each with the same edition icon and
 * gray description used by the field's list renderer.
 */
package com.intellij.flyway.orm.action

import com.intellij.flyway.orm.FlywayCallbackEvent
import com.intellij.jpa.jpb.model.ui.component.EventCompletionProvider
import javax.swing.Icon

class CallbackEventCompletionProvider(variants: List<FlywayCallbackEvent>, isMultiselect: Boolean)
  : EventCompletionProvider(variants.map { it.id }, isMultiselect) {
  override fun getIcon(item: String): Icon? = FlywayCallbackEvent.findById(item)?.let { if (it.isFlywayTeams) CallbackEventField.TEAMS_EDITION_ICON else CallbackEventField.COMMUNITY_EDITION_ICON }
  override fun getTailText(item: String): String {
    val event = FlywayCallbackEvent.findById(item)
    // The tail text is a space followed by the event's description, appended after the id in the
    // completion popup.
    return " ${event?.description}"
  }
}
