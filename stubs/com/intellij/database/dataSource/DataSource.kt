// Stand-in for the IDE's database tools: a data source's connection settings.
package com.intellij.database.dataSource

import com.intellij.database.psi.DbDataSource

class LocalDataSource(val name: String, val uniqueId: String, val url: String, val username: String = "", val password: String? = null) {
    override fun toString() = name
}

object DataSourceFun {
    fun getLocalDataSource(dataSource: DbDataSource): LocalDataSource? = dataSource.delegate
}

val DbDataSource.localDataSource: LocalDataSource? get() = DataSourceFun.getLocalDataSource(this)
