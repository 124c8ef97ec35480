/*
 * Stand-in for the dxScript engine's text source code (outside code that can't be had here): a
 * source whose body is script text.
 */
package com.fenvetro.dxsp.source

interface TextSourceCode : SourceCode
