/*
 * Runs a Flyway migration from the current IDE context. If FlywayHelper.isFlywaySupported reports
 * false, it shows a warning and stops. Otherwise a background read action resolves a data source
 * id, Flyway project settings and a module. getRunConfigurationSettings then finds or creates a
 * Flyway run configuration and fills in its unset options. executeSettings runs the result on the
 * UI thread once the read finishes.
 */
package com.intellij.flyway.orm.action

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.flyway.orm.run.FlywayConfigurationType
import com.intellij.flyway.orm.run.FlywayRunConfiguration
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.core.ParentDisposable
import com.intellij.jpa.jpb.model.util.module
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.Messages
import com.intellij.util.concurrency.AppExecutorUtil

class FlywayMigrateAction : FlywayAction() {
    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        if (!FlywayHelper.isFlywaySupported(project, false)) {
            Messages.showWarningDialog(
                project,
                FlywayResourceBundle.message("flyway.library.not.found.description"),
                FlywayResourceBundle.message("flyway.library.not.found")
            )
            return
        }
        // The read runs off the UI thread and waits for smart mode before resolving PSI. It is
        // coalesced per action instance and expires with the project's ParentDisposable. Only the
        // finished settings reach executeSettings, on the UI thread.
        ReadAction.nonBlocking<RunnerAndConfigurationSettings> {
            val dsParams = getContextData(project, e)
            val dataSourceId = dsParams?.first
            // Settings from the context win; otherwise they are looked up by data source id. Both
            // values stay null when getContextData finds nothing.
            val flywayProjectConfigs = dsParams?.second ?: dataSourceId?.let {
                FlywayHelper.getFlywayConfigsForDataSource(project, it)
            }
            val file = CommonDataKeys.PSI_FILE.getData(e.dataContext)
            // The module of the PSI file wins; otherwise it is looked up by the settings' module
            // name. It may end up null.
            val module = file?.module
                ?: flywayProjectConfigs?.moduleName?.let { ModuleManager.getInstance(project).findModuleByName(it) }
            getRunConfigurationSettings(project, module, flywayProjectConfigs, dataSourceId)

        }.coalesceBy(this).expireWith(ParentDisposable.getInstance(project)).inSmartMode(project).finishOnUiThread(
            ModalityState.current(), this::executeSettings
        ).submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Tries each source in order and returns at the first hit. The first three, in order, are: the
     * project's data source when there is exactly one, the data store carried by the event, and
     * the data source tied to the current PSI file. Each of these pairs the id with null settings.
     * Otherwise it collects per-module Flyway entries, from the ORM unit's module or from all
     * project modules. It returns one only when exactly one exists, so zero or several give null.
     */
    private fun getContextData(project: Project, e: AnActionEvent): Pair<String, FlywayProjectConfigs?>? {
        DbPsiFacadeImpl.getInstance(project).dataSources.takeIf { dataSources -> dataSources.size == 1 }
            ?.firstOrNull()?.let { dataSource ->
                DataSourceFun.getLocalDataSource(dataSource)?.uniqueId?.let { it to null }
            }?.let { return it }
        EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getRdbmsDataStore(e)?.id?.let { return it to null }
        val dsPair = CommonDataKeys.PSI_FILE.getData(e.dataContext)?.let { FlywayHelper.getAssociatedDataSourceId(it) }
        dsPair?.let { return it.first to null }

        val flywayConfigs = (StructureKeys.ORM_UNIT.getData(e.dataContext))?.module?.let {
            FlywayHelper.getFlywayConfigsForModule(it)
        } ?: ProjectUtil.getModules(project).flatMap { FlywayHelper.getFlywayConfigsForModule(it) }
        return flywayConfigs.takeIf { it.size == 1 }?.first()
    }

    private fun getRunConfigurationSettings(project: Project, module: Module?, flywayProjectConfigs: FlywayProjectConfigs?, dataSourceId: String?): RunnerAndConfigurationSettings {
        val configurationType =
            ConfigurationTypeUtil.findConfigurationType(FlywayConfigurationType::class.java)
        val directoryPath = flywayProjectConfigs?.locations
        val manager = RunManager.getInstance(project)
        // A stored configuration is reused only if both its directory path and data source id are
        // set and it agrees with each value known here. For example, a known path "db/migration"
        // with a null id matches any configuration with that path and some data source.
        val settings = (if (directoryPath != null || dataSourceId != null) {
            manager.allSettings.find {
                it.type == configurationType
                    && (it.configuration as FlywayRunConfiguration).myOptions.run {
                this.directoryPath != null && this.dataSourceId != null &&
                    (directoryPath == null || this.directoryPath == directoryPath) &&
                    (dataSourceId == null || this.dataSourceId == dataSourceId)
            }
            }
        } else null)
            ?: (0..100).firstNotNullOf { n ->
                val name = FlywayRunConfiguration.DEFAULT_NAME + (if (n == 0) "" else " $n")
                // Without a match, the first unused name among DEFAULT_NAME, "DEFAULT_NAME 1" …
                // "DEFAULT_NAME 100" is taken. firstNotNullOf throws if all 101 names are used.
                val configuration = manager.findConfigurationByTypeAndName(configurationType, name)
                if (configuration == null) {
                    manager.createConfiguration(name, configurationType.configurationFactories.single()).also {
                        // A new configuration is added to the run manager only when both path and
                        // data source are known. Otherwise it is only executed, not stored.
                        if (directoryPath != null && dataSourceId != null) {
                            manager.addConfiguration(it)
                        }
                    }
                } else {
                    null
                }
            }
        if (directoryPath != null && dataSourceId != null) {
            manager.selectedConfiguration = settings
        }
        (settings.configuration as FlywayRunConfiguration).myOptions.also {
            // Values already stored in the options are kept; only nulls are filled from the
            // context.
            it.directoryPath = it.directoryPath ?: directoryPath
            it.dataSourceId = it.dataSourceId ?: dataSourceId
            // Falls back to the settings' schemas list, then to its single schema.
            it.schemas = it.schemas
                ?: flywayProjectConfigs?.schemas
                    ?: flywayProjectConfigs?.schema
            // Unlike the other options, baselineOnMigrate is overwritten whenever project settings
            // were found.
            it.baselineOnMigrate =
                if (flywayProjectConfigs != null) flywayProjectConfigs.baselineOnMigrate else it.baselineOnMigrate
            it.module = it.module ?: module?.name
        }
        return settings
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT


    private fun executeSettings(settings: RunnerAndConfigurationSettings) {
        // Runs with the default Run executor.
        ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
    }

    companion object {
        const val ID = "RunLiquibaseUpdate"
    }
}
