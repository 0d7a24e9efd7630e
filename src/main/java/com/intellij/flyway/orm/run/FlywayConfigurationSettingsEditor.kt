/*
 * Builds the run-configuration editor from four fragments: migration directory, database
 * connection, baseline-on-migrate and schemas. Each fragment pairs a component with a reset lambda
 * that copies FlywayRunConfiguration.myOptions into the component and an apply lambda that writes
 * it back. The last lambda decides whether the fragment starts selected. The directory and
 * connection fragments also add validation that rejects a blank value.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.ui.RunConfigurationFragmentedEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.openapi.project.modules
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField

class FlywayConfigurationSettingsEditor(val configuration: FlywayRunConfiguration) :
    RunConfigurationFragmentedEditor<FlywayRunConfiguration>(configuration) {

    /**
     * The fragments are computed getters, not stored fields, so listing them before their
     * declarations is safe, and each access builds a fresh component.
     */
    override fun createRunFragments(): List<SettingsEditorFragment<FlywayRunConfiguration, *>> = listOf(
        directoryPathFragment,
        dataSourceIdFragment,
        baselineOnMigrateFragment,
        schemasFragment
    )

    private val directoryPathFragment: SettingsEditorFragment<FlywayRunConfiguration, *>
        get() {
            val name = JpaModelBundle.message("directory")
            val group = FlywayResourceBundle.message("flyway.category")
            val project = configuration.project
            // This is null when no module name is stored or no project module has that name, and
            // the field then browses without a module.
            val module = project.modules.firstOrNull { it.name == configuration.myOptions.module }

            val component = ProjectBrowseDirectoryField(project, module).apply {
                (textField as JBTextField).emptyText.text = JpaModelBundle.message("directory")
            }

            val fragment = SettingsEditorFragment<FlywayRunConfiguration, LabeledComponent<ProjectBrowseDirectoryField>>(
                "changelogFilePath",
                name,
                group,
                LabeledComponent.create(component, JpaModelBundle.message("directory"), "West"),
                SettingsEditorFragmentType.EDITOR,
                { conf, c ->
                    val field = c.component
                    // The module name comes from the options of the configuration the editor was
                    // built with, not from conf, and a missing name clears the field's module.
                    val moduleName = configuration.myOptions.module
                    field.module = if (moduleName != null) {
                        this@FlywayConfigurationSettingsEditor.project.modules.firstOrNull { it.name == moduleName }
                    } else {
                        null
                    }
                    field.absolutePath = conf.myOptions.directoryPath
                },
                { conf, c ->
                    val options = conf.myOptions
                    val field = c.component
                    // A field with no module stores null, so the options never keep a module name
                    // that no longer resolves.
                    options.module = field.module?.name
                    val text = field.text
                    // Locations with an explicit Flyway prefix are stored as typed
                    options.directoryPath =
                        if (text.isNotEmpty() && !text.startsWith("classpath:") && !text.startsWith("filesystem:")) {
                            // For example, "classpath:db/migration" is stored exactly as typed, a
                            // plain path is stored through the field's absolutePath, and an empty
                            // field stores the empty string.
                            field.absolutePath
                        } else {
                            text
                        }
                },
                { true }
            )

            // A null, empty or whitespace-only directory raises a RuntimeConfigurationError, so
            // the run configuration is reported as invalid until a directory is given.
            fragment.addValidation {
                if (it.myOptions.directoryPath.isNullOrBlank()) {
                    throw RuntimeConfigurationError(
                        JpaModelBundle.message("field.required", JpaModelBundle.message("directory"))
                    )
                }
            }

            return fragment
        }

    private val dataSourceIdFragment: SettingsEditorFragment<FlywayRunConfiguration, *>
        get() {
            val name = JpaModelBundle.message("db.connection")
            val group = FlywayResourceBundle.message("flyway.category")
            val project = configuration.project
            // The items are loaded once, when the fragment is built, before reset selects the
            // stored data source id.
            val dataSourceField = DataSourceField(project, null, true, null, false).also { it.initItems() }

            val fragment = SettingsEditorFragment<FlywayRunConfiguration, LabeledComponent<DataSourceField>>(
                "dataSourceId",
                name,
                group,
                LabeledComponent.create(dataSourceField, JpaModelBundle.message("db.connection"), "West"),
                SettingsEditorFragmentType.EDITOR,
                { conf, c ->
                    c.component.selectByDataSourceId(conf.myOptions.dataSourceId)
                },
                { conf, c ->
                    conf.myOptions.dataSourceId = c.component.getSelectedDataSourceId()
                },
                { true }
            )

            // This validation matches the directory check: a missing or blank connection id makes
            // the configuration invalid.
            fragment.addValidation {
                if (it.myOptions.dataSourceId.isNullOrBlank()) {
                    throw RuntimeConfigurationError(
                        JpaModelBundle.message("field.required", JpaModelBundle.message("db.connection"))
                    )
                }
            }

            return fragment
        }

    private val baselineOnMigrateFragment: SettingsEditorFragment<FlywayRunConfiguration, *>
        get() {
            val name = FlywayResourceBundle.message("baseline.on.migrate")
            val group = FlywayResourceBundle.message("flyway.category")

            // The final predicate makes this option start selected only when baselineOnMigrate is
            // already true, while the directory and connection fragments pass true and always
            // start selected.
            return SettingsEditorFragment<FlywayRunConfiguration, LabeledComponent<JBCheckBox>>(
                "baselineOnMigrate",
                name,
                group,
                LabeledComponent.create(JBCheckBox(), FlywayResourceBundle.message("baseline.on.migrate"), "West"),
                SettingsEditorFragmentType.EDITOR,
                { conf, c -> c.component.isSelected = conf.myOptions.baselineOnMigrate },
                { conf, c -> conf.myOptions.baselineOnMigrate = c.component.isSelected },
                { it.myOptions.baselineOnMigrate == true }
            )
        }

    private val schemasFragment: SettingsEditorFragment<FlywayRunConfiguration, *>
        get() {
            val name = FlywayResourceBundle.message("schemas")
            val group = FlywayResourceBundle.message("flyway.category")

            // The schemas text is stored exactly as entered, with no validation, and the fragment
            // starts selected only when the stored value is not blank.
            return SettingsEditorFragment<FlywayRunConfiguration, LabeledComponent<JBTextField>>(
                "schemas",
                name,
                group,
                LabeledComponent.create(JBTextField(), FlywayResourceBundle.message("schemas"), "West"),
                SettingsEditorFragmentType.EDITOR,
                { conf, c -> c.component.text = conf.myOptions.schemas },
                { conf, c -> conf.myOptions.schemas = c.component.text },
                { it.myOptions.schemas.isNullOrBlank().not() }
            )
        }
}
