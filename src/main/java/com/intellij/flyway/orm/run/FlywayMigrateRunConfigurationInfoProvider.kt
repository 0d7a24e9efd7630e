/*
 * Supplies Flyway run information for a Flyway migrate configuration being executed. It matches
 * the configuration's stored module name against the project's modules and reports that one
 * module, and it returns null for any other run profile, a missing module name or a name that
 * matches no module.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.core.run.FlywayRunConfigurationInfoProvider
import com.intellij.flyway.core.run.FlywayRunConfigurationInfoProvider.FlywayRunConfigurationInfo
import com.intellij.openapi.project.ProjectUtil

class FlywayMigrateRunConfigurationInfoProvider : FlywayRunConfigurationInfoProvider {
    override fun getInfo(env: ExecutionEnvironment): FlywayRunConfigurationInfo? {
        val config = env.runProfile as? FlywayRunConfiguration ?: return null
        val moduleName = config.myOptions.module ?: return null
        val module = ProjectUtil.getModules(config.project).firstOrNull { it.name == moduleName } ?: return null
        return FlywayRunConfigurationInfo(config.project, listOf(module), null, true)
    }
}
