package com.intellij.flyway.core.run;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.Sdk;

import java.util.List;

/**
 * Tells what a Flyway run works on: its project, its modules, the JDK (null for the project's) and whether the
 * modules' runtime libraries take part.
 */
public interface FlywayRunConfigurationInfoProvider {
    ExtensionPointName<FlywayRunConfigurationInfoProvider> EP_NAME =
        new ExtensionPointName<>("com.intellij.flyway.runConfigurationInfoProvider");

    FlywayRunConfigurationInfo getInfo(ExecutionEnvironment env);

    record FlywayRunConfigurationInfo(Project project, List<Module> modules, Sdk sdk, boolean includeRuntimeLibraries) {
    }
}
