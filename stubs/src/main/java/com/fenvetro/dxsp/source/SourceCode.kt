/*
 * Stand-in for the dxScript engine's source code (outside code that can't be had here): a named unit
 * of script or JVM functions handed to the shell. Written in Kotlin because the project's Kotlin
 * sources implement it with properties.
 */
package com.fenvetro.dxsp.source

interface SourceCode {
    val sourceCodeId: String
    val simpleName: String
}
