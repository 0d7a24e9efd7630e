// Stand-in for the IDE: run configuration producers, which make or find a configuration for an element in context.
package com.intellij.execution.actions

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement

class ConfigurationContext(val psiLocation: PsiElement) {
    val project get() = psiLocation.project
}

@Suppress("UNCHECKED_CAST")
abstract class LazyRunConfigurationProducer<T : RunConfiguration> {
    abstract fun getConfigurationFactory(): ConfigurationFactory
    abstract fun setupConfigurationFromContext(configuration: T, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean
    abstract fun isConfigurationFromContext(configuration: T, context: ConfigurationContext): Boolean

    /** The project's configuration of this type that the context matches. */
    fun findExistingConfiguration(context: ConfigurationContext): RunnerAndConfigurationSettings? {
        val type = getConfigurationFactory().type
        return RunManager.getInstance(context.project).allSettings
            .firstOrNull { it.type == type && isConfigurationFromContext(it.configuration as T, context) }
    }

    /** A new configuration set up from the context; null when the context gives none. */
    fun createConfigurationFromContext(context: ConfigurationContext): RunnerAndConfigurationSettings? {
        val settings = RunManager.getInstance(context.project).createConfiguration("", getConfigurationFactory())
        return settings.takeIf { setupConfigurationFromContext(it.configuration as T, context, Ref(context.psiLocation)) }
    }
}
