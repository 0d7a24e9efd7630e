package com.intellij.flyway.rt;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.flywaydb.core.api.output.MigrateOutput;
import org.flywaydb.core.api.output.MigrateResult;

/**
 * Runs Flyway's migrate in its own JVM, configured by the flyway.* system properties that the run configuration
 * passes. Written in Java so that the JVM needs no Kotlin library.
 */
public final class IdeaFlywayRunner {
    public static void main(String[] args) {
        try {
            FluentConfiguration configuration = Flyway.configure()
                .dataSource(System.getProperty("flyway.jdbcUrl"), System.getProperty("flyway.username"), System.getProperty("flyway.password"))
                .locations(System.getProperty("flyway.locations").split(","))
                .baselineOnMigrate(Boolean.getBoolean("flyway.baselineOnMigrate"));
            String schemas = System.getProperty("flyway.schemas");
            if (schemas != null) {
                configuration.schemas(schemas.split(","));
            }
            MigrateResult result = configuration.load().migrate();
            for (MigrateOutput migration : result.migrations) {
                System.out.println("Applied migration " + migration.version + ": " + migration.description);
            }
            System.out.println(result.migrationsExecuted + " migration(s) applied");
        } catch (Exception e) {
            System.out.println("Flyway migrate failed: " + e.getMessage());
            System.exit(1);
        }
    }
}
