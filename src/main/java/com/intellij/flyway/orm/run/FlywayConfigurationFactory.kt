/*
 * Supplies the factory through which FlywayConfigurationType creates Flyway run configurations:
 * each template is a FlywayRunConfiguration with its default name, and the factory is offered only
 * where FlywayHelper reports Flyway support for the project.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.openapi.project.Project

class FlywayConfigurationFactory(type: FlywayConfigurationType) : ConfigurationFactory(type) {
    override fun getId(): String = "Liquibase Migrate"

    override fun isApplicable(project: Project): Boolean = FlywayHelper.isFlywaySupported(project, false)

    override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return FlywayRunConfiguration(project, this, FlywayRunConfiguration.DEFAULT_NAME)
    }

    /**
     * Returning true lets the template be edited while the IDE is still indexing.
     */
    override fun isEditableInDumbMode(): Boolean = true
}
