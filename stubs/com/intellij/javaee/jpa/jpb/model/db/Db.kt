// Stand-in for the JPA model plug-in: data source passwords, and refreshing a data source (its tables, read over JDBC and printed).
package com.intellij.javaee.jpa.jpb.model.db

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.localDataSource
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.openapi.project.Project
import java.sql.DriverManager

object DataStoreUtils {
    fun getDataSourcePassword(project: Project, dataSource: LocalDataSource, askIfMissing: Boolean): CharSequence? = dataSource.password
}

fun refreshDataSource(project: Project, dataSourceId: String) {
    val dataSource = DbPsiFacadeImpl.getInstance(project).findDataSource(dataSourceId)?.localDataSource ?: return
    val password = DataStoreUtils.getDataSourcePassword(project, dataSource, false)?.toString()
    val tables = DriverManager.getConnection(dataSource.url, dataSource.username, password).use { connection ->
        connection.metaData.getTables(null, null, "%", null).use { rs ->
            generateSequence { if (rs.next()) rs.getString("TABLE_SCHEM") to rs.getString("TABLE_NAME") else null }
                .filter { it.first != "INFORMATION_SCHEMA" }.map { "${it.first}.${it.second}" }.toList()
        }
    }
    println("Data source ${dataSource.name} refreshed; tables: ${tables.joinToString()}")
}
