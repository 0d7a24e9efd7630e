// Stand-in for the JPA model plug-in: the language of generated code.
package com.intellij.jpa.jpb.model.model

enum class SourceLanguage { JAVA, KOTLIN }
