// Stand-in for the IDE: non-blocking read actions, computed on an executor and finished on the Swing event thread.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.function.Consumer
import javax.swing.SwingUtilities

class ModalityState private constructor() {
    companion object {
        fun current() = ModalityState()
    }
}

object ReadAction {
    fun <T> nonBlocking(task: Callable<T>) = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T>(private val task: Callable<T>) {
    private var parent: Disposable? = null
    private var finish: Consumer<in T>? = null

    /** Submissions run one at a time on the application executor, so there is nothing in flight to merge. */
    fun coalesceBy(vararg equality: Any) = this

    fun expireWith(parent: Disposable) = apply { this.parent = parent }

    /** Nothing is indexed here, so the project is always in smart mode. */
    fun inSmartMode(project: Project) = this

    fun finishOnUiThread(modality: ModalityState, consumer: Consumer<in T>) = apply { finish = consumer }

    fun submit(executor: Executor) = executor.execute {
        try {
            val result = task.call()
            if ((parent as? Project)?.isDisposed != true) SwingUtilities.invokeAndWait { finish?.accept(result) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
