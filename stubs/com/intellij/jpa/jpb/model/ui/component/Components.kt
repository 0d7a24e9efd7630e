// Stand-in for the JPA model plug-in: its fields (events with completion and a chooser, data sources, directories).
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import java.awt.event.ActionListener
import java.io.File
import java.util.Vector
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JFileChooser
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

open class EventCompletionProvider(val variants: List<String>, val isMultiselect: Boolean) {
    open fun getIcon(item: String): javax.swing.Icon? = null
    open fun getTailText(item: String): String? = null

    /** The variants that start with what is typed. */
    fun getItems(prefix: String) = variants.filter { it.startsWith(prefix, ignoreCase = true) }
}

/** A text field of comma-separated events, with completion while typing and a browse button. */
abstract class EventField<T>(
    val project: Project,
    val variants: List<T>,
    val isMultiselect: Boolean,
    private val completionProvider: EventCompletionProvider,
) : JPanel(BorderLayout()) {
    val childComponent = JBTextField()
    private val browseButton = JButton("…")
    private val popup = JPopupMenu().apply { isFocusable = false }
    var text: String
        get() = childComponent.text
        set(value) {
            childComponent.text = value
        }

    abstract val renderer: ListCellRenderer<T>
    abstract val titleText: String
    abstract fun searchBy(event: T): String
    open fun getHelp(): String? = null

    fun addActionListener(listener: ActionListener) = browseButton.addActionListener(listener)

    init {
        add(childComponent)
        add(browseButton, BorderLayout.EAST)
        childComponent.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = SwingUtilities.invokeLater(::complete)
            override fun removeUpdate(e: DocumentEvent) = SwingUtilities.invokeLater(::complete)
            override fun changedUpdate(e: DocumentEvent) {}
        })
    }

    private fun complete() {
        val head = if (isMultiselect) text.substringBeforeLast(',', "") else ""
        val typed = text.removePrefix(head).removePrefix(",").trim()
        val items = completionProvider.getItems(typed).filter { it != typed }
        popup.isVisible = false
        if (typed.isEmpty() || items.isEmpty() || !childComponent.isShowing) return
        popup.removeAll()
        items.forEach { item ->
            val tail = completionProvider.getTailText(item)?.replace("<", "&lt;") ?: ""
            popup.add(JMenuItem("<html>$item<font color='gray'>$tail</font></html>", completionProvider.getIcon(item)))
                .addActionListener { text = (if (head.isEmpty()) "" else "$head, ") + item }
        }
        popup.show(childComponent, 0, childComponent.height)
    }

    /** Lists the variants, preselects the selection, and writes the chosen ones back into the field. */
    class ChooseEventDialog<T>(private val field: EventField<T>, project: Project, selected: List<T>) : DialogWrapper(field.titleText) {
        private val list = JList(Vector(field.variants)).apply {
            cellRenderer = field.renderer
            selectionMode = if (field.isMultiselect) ListSelectionModel.MULTIPLE_INTERVAL_SELECTION else ListSelectionModel.SINGLE_SELECTION
            selectedIndices = selected.map { field.variants.indexOf(it) }.filter { it >= 0 }.toIntArray()
        }

        init {
            init()
        }

        override fun createCenterPanel() = JScrollPane(list)

        override fun doOKAction() {
            field.text = list.selectedValuesList.joinToString(", ") { field.searchBy(it) }
        }
    }
}

/** The project's data sources; the empty choice first when allowed. */
class DataSourceField(private val project: Project, private val selectedId: String?, private val allowEmpty: Boolean, module: Module?, editable: Boolean) :
    JComboBox<LocalDataSource?>() {
    init {
        isEditable = editable
    }

    fun initItems() {
        removeAllItems()
        if (allowEmpty) addItem(null)
        DbPsiFacadeImpl.getInstance(project).dataSources.mapNotNull { DataSourceFun.getLocalDataSource(it) }.forEach(::addItem)
        selectByDataSourceId(selectedId)
    }

    fun selectByDataSourceId(id: String?) {
        selectedItem = (0 until itemCount).map(::getItemAt).firstOrNull { it?.uniqueId == id }
    }

    fun getSelectedDataSourceId() = (selectedItem as? LocalDataSource)?.uniqueId
}

/** A directory, shown relative to the module's (or project's) directory, with a browse button. */
class ProjectBrowseDirectoryField(private val project: Project, var module: Module?) : JPanel(BorderLayout()) {
    val textField: javax.swing.JTextField = JBTextField()
    val text: String get() = textField.text
    private val base get() = File(module?.contentRoot?.path ?: project.basePath)

    var absolutePath: String?
        get() = text.takeIf { it.isNotBlank() }?.let { base.resolve(it).normalize().path }
        set(value) {
            val file = value?.let(::File)
            textField.text = if (file != null && file.isAbsolute && file.startsWith(base)) file.relativeTo(base).path else value ?: ""
        }

    init {
        add(textField)
        add(JButton("…").apply {
            addActionListener {
                val chooser = JFileChooser(absolutePath ?: base.path).apply { fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) absolutePath = chooser.selectedFile.path
            }
        }, BorderLayout.EAST)
    }
}
