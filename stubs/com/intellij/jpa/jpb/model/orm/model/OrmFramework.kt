// Stand-in for the JPA model plug-in: an ORM framework in the structure view.
package com.intellij.jpa.jpb.model.orm.model

interface OrmFramework
