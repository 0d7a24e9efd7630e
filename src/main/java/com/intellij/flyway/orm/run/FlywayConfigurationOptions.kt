/*
 * Persistent state of a Flyway run configuration, built on the module-based options, with each
 * property serialized under the tag named in its OptionTag.
 */
package com.intellij.flyway.orm.run

import com.intellij.execution.configurations.ModuleBasedConfigurationOptions
import com.intellij.util.xmlb.annotations.OptionTag
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class FlywayConfigurationOptions : ModuleBasedConfigurationOptions() {

    @get:OptionTag("DIRECTORY")
    var directoryPath by string()

    @get:OptionTag("DATA_SOURCE")
    var dataSourceId by string()

    /**
     * An unset value reads as false.
     */
    @get:OptionTag("BASELINE_ON_MIGRATE")
    var baselineOnMigrate by property(false)

    @get:OptionTag("SCHEMAS")
    var schemas by string()
}
