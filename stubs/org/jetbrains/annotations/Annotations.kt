// Stand-in for the IDE: the annotations library's markers, which change nothing at run time.
package org.jetbrains.annotations

annotation class Nls

object ApiStatus {
    annotation class Internal
}
