// Stand-in for the IDE: something that is disposed of when its owner closes.
package com.intellij.openapi

interface Disposable {
    fun dispose()
}
