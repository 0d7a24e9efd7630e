// The host: a stand-in for the IDE's part. It opens a directory as a project with one module, adds data sources,
// loads plugin.xml and runs the plug-in's jobs from commands read on standard input.
package host

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.flyway.core.run.FlywayRunConfigurationInfoProvider
import com.intellij.flyway.orm.FlywayJavaCreator
import com.intellij.flyway.orm.JavaMigrationModel
import com.intellij.flyway.orm.action.CreateFlywayJavaCallbackAction
import com.intellij.flyway.orm.action.FlywayMigrateAction
import com.intellij.flyway.orm.run.FlywayConfigurationType
import com.intellij.flyway.orm.run.FlywayRunConfiguration
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.AppExecutorUtil
import java.io.File
import java.util.UUID
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val dir = File(args.first()).absoluteFile
    val project = Project(dir.path)
    // Libraries are the jars on the host's own class path, not the module dependencies the IDE
    // would read.
    project.libraries += System.getProperty("java.class.path").split(File.pathSeparator).filter { it.endsWith(".jar") }
    val roots = listOf("src/main/java", "src/main/kotlin", "src/main/resources").map { File(dir, it) }.filter { it.isDirectory }
    ModuleManager.getInstance(project).newModule(dir.name, VirtualFile(dir), roots.map(::VirtualFile))
    args.drop(1).forEachIndexed { i, spec ->
        val (url, user, password) = spec.split(',') + listOf("", "")
        DbPsiFacadeImpl.getInstance(project).dataSources += DbDataSource(LocalDataSource("ds${i + 1}", UUID.randomUUID().toString(), url, user, password))
    }
    println("Opened project ${project.name}: module ${dir.name} (${roots.joinToString { it.relativeTo(dir).path }}), data sources: ${args.drop(1).joinToString()}")
    println("Loaded plugin.xml: ${PluginXml.describe()}")
    val input = System.`in`.bufferedReader()
    while (true) {
        val words = (input.readLine() ?: break).trim().split(Regex("\\s+"))
        val file = { i: Int -> File(words[i]).let { if (it.isAbsolute) it else File(dir, words[i]) }.absoluteFile }
        try {
            when (words[0]) {
                "migrate" -> perform(project, FlywayMigrateAction.ID, "MainMenu", CommonDataKeys.PSI_FILE.name,
                    words.getOrNull(1)?.let { PsiFile(project, VirtualFile(file(1))) })
                "callback" -> perform(project, CreateFlywayJavaCallbackAction.ID, "ProjectViewPopup", CommonDataKeys.PSI_ELEMENT.name,
                    PsiDirectory(project, VirtualFile(file(1))))
                "run" -> run(project, PsiDirectory(project, VirtualFile(file(1))))
                "migration" -> {
                    val target = PsiDirectory(project, VirtualFile(file(1).apply { mkdirs() }))
                    val model = JavaMigrationModel(JavaPsiFacade.getInstance(project).packageOf(target) ?: "", words[2])
                    val language = if (words.getOrNull(3) == "kotlin") SourceLanguage.KOTLIN else SourceLanguage.JAVA
                    val created = FlywayJavaCreator.createJavaMigrationFile(model, target, language)
                    println(created?.let { "Created ${it.virtualFile.path}" } ?: "Migration ${words[2]} was not created")
                }
                "edit" -> SwingUtilities.invokeAndWait { edit(project) }
                "quit" -> break
                "" -> {}
                else -> println("Unknown command ${words[0]}; commands: migrate [file], callback <dir>, run <dir>, migration <dir> <ClassName> [kotlin], edit, quit")
            }
        } catch (e: Exception) {
            println("${words[0]} failed: ${e.cause ?: e}")
        }
    }
    project.dispose()
    println("Bye")
    exitProcess(0)
}

/** Updates the registered action as the place would, performs it when shown, and waits for its background work. */
private fun perform(project: Project, id: String, place: String, dataId: String, data: Any?) {
    val action = PluginXml.action(id) as AnAction
    val event = AnActionEvent({ if (it == CommonDataKeys.PROJECT.name) project else data.takeIf { _ -> it == dataId } }, place)
    SwingUtilities.invokeAndWait {
        action.update(event)
        if (event.presentation.isEnabledAndVisible) action.actionPerformed(event) else println("$id is not available here")
    }
    // Any work the action queued on the one-worker pool runs before this empty task, so waiting on
    // it finishes that work before the next command is read; the IDE does not wait so.
    AppExecutorUtil.getAppExecutorService().submit {}.get()
}

/** The registered producer's configuration for the directory (the matching one, or a new one), run. */
private fun run(project: Project, directory: PsiDirectory) {
    val producer = ExtensionPointName<LazyRunConfigurationProducer<*>>("com.intellij.runConfigurationProducer").extensionList.single()
    val context = ConfigurationContext(directory)
    val manager = RunManager.getInstance(project)
    val settings = producer.findExistingConfiguration(context)?.also { println("Found configuration '${it.name}'") }
        ?: producer.createConfigurationFromContext(context)?.also { manager.addConfiguration(it); println("Created configuration '${it.name}'") }
    if (settings == null) return println("No Flyway configuration covers ${directory.virtualFile.path}")
    manager.selectedConfiguration = settings
    val info = FlywayRunConfigurationInfoProvider.EP_NAME.extensionList
        .firstNotNullOfOrNull { it.getInfo(ExecutionEnvironment(DefaultRunExecutor, project, settings.configuration)) }
    println("Run info: modules ${info?.modules?.map { it.name }}")
    SwingUtilities.invokeAndWait { ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance()) }
}

/** The configuration editor in a dialog; OK applies the configuration, keeps it and runs it. */
private fun edit(project: Project) {
    val type = ConfigurationTypeUtil.findConfigurationType(FlywayConfigurationType::class.java)
    val manager = RunManager.getInstance(project)
    val settings = manager.allSettings.firstOrNull { it.type == type }
        ?: manager.createConfiguration(FlywayRunConfiguration.DEFAULT_NAME, type.configurationFactories.single())
    @Suppress("UNCHECKED_CAST")
    val editor = settings.configuration.getConfigurationEditor() as SettingsEditor<RunConfiguration>
    editor.resetFrom(settings.configuration)
    val dialog = object : DialogWrapper(type.displayName) {
        init {
            init()
        }

        override fun createCenterPanel() = editor.component

        override fun doValidateAll() = try {
            editor.applyTo(settings.configuration)
            emptyList()
        } catch (e: RuntimeConfigurationError) {
            listOf(ValidationInfo(e.message!!))
        }
    }
    if (!dialog.showAndGet()) return
    manager.addConfiguration(settings)
    manager.selectedConfiguration = settings
    // Unlike the IDE's edit dialog, OK here also runs the configuration.
    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
}
