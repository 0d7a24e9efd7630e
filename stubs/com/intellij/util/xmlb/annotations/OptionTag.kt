// Stand-in for the IDE: the tag under which an option is saved (configurations are kept in memory here).
package com.intellij.util.xmlb.annotations

annotation class OptionTag(val value: String)
