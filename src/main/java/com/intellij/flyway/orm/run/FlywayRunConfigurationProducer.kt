/*
 * Creates Flyway migrate configurations from a selected directory and recognises existing ones for
 * it. setupConfigurationFromContext reads the data source and optional Flyway settings associated
 * with the directory and fills the options. isConfigurationFromContext matches by module name and
 * directory path. It also accepts a prefixed location when the directory's path ends with the text
 * after the colon.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.jpa.jpb.model.util.module
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class FlywayRunConfigurationProducer : LazyRunConfigurationProducer<FlywayRunConfiguration>() {

    override fun getConfigurationFactory(): ConfigurationFactory {
        // Uses the first factory of the registered Flyway configuration type.
        return ConfigurationTypeUtil.findConfigurationType(FlywayConfigurationType::class.java).configurationFactories.first()
    }

    override fun setupConfigurationFromContext(configuration: FlywayRunConfiguration, context: ConfigurationContext,
                                               sourceElement: Ref<PsiElement>): Boolean {

        val psiDirectory = sourceElement.get() as? PsiDirectory ?: return false
        // No associated data source means no configuration is offered; first holds the data source
        // id and second the optional settings.
        val info = FlywayHelper.getAssociatedDataSourceId(psiDirectory) ?: return false
        configuration.name = FlywayRunConfiguration.DEFAULT_NAME
        with(configuration.myOptions) {
            dataSourceId = info.first
            directoryPath = psiDirectory.virtualFile.path
            // A schemas value takes precedence over schema, and with no settings both stay null.
            // baselineOnMigrate defaults to false.
            schemas = (info.second?.schemas) ?: info.second?.schema
            baselineOnMigrate = info.second?.baselineOnMigrate ?: false
            module = psiDirectory.module()?.name
        }
        return true
    }

    override fun isConfigurationFromContext(configuration: FlywayRunConfiguration, context: ConfigurationContext): Boolean {
        val psiDirectory = context.psiLocation as? PsiDirectory ?: return false
        val options = configuration.myOptions
        // Two null module names compare equal, so a directory outside any module matches a
        // configuration without a module.
        if (options.module != psiDirectory.module()?.name) return false
        if (options.directoryPath != psiDirectory.virtualFile.path) {
            // A prefixed location (e.g. "classpath:db/migration") matches directories ending with its path part
            if (options.directoryPath?.contains(":") != true) return false
            // The !! is reached only after contains proved the path non-null. Only the first colon
            // splits, so "classpath:db/migration" compares the suffix "db/migration".
            if (!psiDirectory.virtualFile.path.endsWith(options.directoryPath!!.substringAfter(":"))) return false
        }
        return true
    }
}
