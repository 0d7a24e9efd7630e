// Stand-in for the IDE: extension points and the plug-in descriptor (META-INF/plugin.xml) that fills them.
package com.intellij.openapi.extensions

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionPointName<T : Any>(val name: String) {
    /** The instances of the classes that plugin.xml registers under this name. */
    @Suppress("UNCHECKED_CAST")
    val extensionList: List<T>
        get() = PluginXml.elements(name).map { PluginXml.instance(it.getAttribute("implementation")) as T }
}

object PluginXml {
    private val root: Element by lazy {
        val stream = PluginXml::class.java.getResourceAsStream("/META-INF/plugin.xml") ?: error("META-INF/plugin.xml not found")
        stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
    }
    private val instances = HashMap<String, Any>()

    private fun Element.children(tag: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == "*" || it.tagName == tag }

    /** The entries of an extension point: the tags named "ns.tag" by `<extensions defaultExtensionNs="ns">`. */
    fun elements(extensionPoint: String): List<Element> = root.children("extensions").flatMap { extensions ->
        extensions.children("*").filter { "${extensions.getAttribute("defaultExtensionNs")}.${it.tagName}" == extensionPoint }
    }

    /** The action registered under that id. */
    fun action(id: String): Any = instance(root.children("actions").flatMap { it.children("action") }
        .first { it.getAttribute("id") == id }.getAttribute("class"))

    /** One instance a class, as the IDE keeps extensions and actions. */
    @Synchronized
    fun instance(className: String): Any = instances.getOrPut(className) {
        Class.forName(className).getDeclaredConstructor().newInstance()
    }

    fun describe() = "${root.getElementsByTagName("id").item(0).textContent}: " +
        "${root.children("extensions").sumOf { it.children("*").size }} extensions, " +
        "${root.children("actions").sumOf { it.children("action").size }} actions"
}
