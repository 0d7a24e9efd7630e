// Stand-in for the JPA model plug-in: what an action event's place and context give.
package com.intellij.jpa.jpb.model.action.creation

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

class RdbmsDataStore(val id: String)

/** Both aggregators answer alike here: no other data providers are installed. */
class EventDataProviderEP private constructor() {
    fun isGlobalActionPlace(e: AnActionEvent) = e.place == "MainMenu" || e.place == "MainToolbar"
    fun getRdbmsDataStore(e: AnActionEvent) = e.getData(RDBMS_DATA_STORE)

    companion object {
        val RDBMS_DATA_STORE = DataKey.create<RdbmsDataStore>("jpb.rdbmsDataStore")
        val AGGREGATOR = EventDataProviderEP()
        val AGGREGATOR_NOT_DEFAULT = EventDataProviderEP()
    }
}
