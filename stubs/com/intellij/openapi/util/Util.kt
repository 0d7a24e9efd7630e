// Stand-in for the IDE: small utilities (a mutable reference, a marker annotation).
package com.intellij.openapi.util

annotation class NlsSafe

class Ref<T>(private var value: T? = null) {
    fun get(): T? = value
    fun set(value: T?) {
        this.value = value
    }
}
