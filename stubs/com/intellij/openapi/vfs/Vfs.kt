// Stand-in for the IDE: the virtual file system, over java.io.File.
package com.intellij.openapi.vfs

import java.io.File

/**
 * Made for any path, even one not on disk, unlike the IDE's.
 */
class VirtualFile(file: File) {
    val path: String = file.absoluteFile.normalize().invariantSeparatorsPath
    val parent: VirtualFile? get() = File(path).parentFile?.let(::VirtualFile)

    override fun equals(other: Any?) = other is VirtualFile && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = path
}

object VfsUtilCore {
    fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean =
        if (ancestor == file) !strict else file.path.startsWith(ancestor.path.trimEnd('/') + "/")
}
