/*
 * Registers the Flyway run configuration type. It builds one FlywayConfigurationFactory with this
 * type as the owner and returns that same instance from every getConfigurationFactories call. The
 * display name and description both use the same bundle message.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.flyway.core.FlywayIcons
import com.intellij.flyway.core.msg.FlywayResourceBundle
import javax.swing.Icon

class FlywayConfigurationType : ConfigurationType {
    private val configurationFactory: FlywayConfigurationFactory = FlywayConfigurationFactory(this)

    override fun getDisplayName(): String = FlywayResourceBundle.message("flyway.category")

    override fun getConfigurationTypeDescription(): String = FlywayResourceBundle.message("flyway.category")

    override fun getIcon(): Icon = FlywayIcons.Flyway

    /**
     * This id identifies the type in stored run configurations, so changing it would separate
     * configurations that were already saved.
     */
    override fun getId(): String = "FlywayConfigurationType"

    override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf<ConfigurationFactory>(configurationFactory)
}
