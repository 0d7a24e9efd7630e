// Stand-in for the IDE's database tools: the project's data sources.
package com.intellij.database.psi

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project

class DbDataSource(val delegate: LocalDataSource)

class DbPsiFacadeImpl {
    /**
     * Unlike the IDE, where data sources come from the project's database settings, this list
     * starts empty and holds only what callers add to it.
     */
    val dataSources = mutableListOf<DbDataSource>()

    fun findDataSource(id: String?) = dataSources.firstOrNull { it.delegate.uniqueId == id }

    companion object {
        fun getInstance(project: Project): DbPsiFacadeImpl = project.getService(DbPsiFacadeImpl::class.java)
    }
}
