/*
 * Stand-in for the old JDK doclet API (com.sun.javadoc, gone since JDK 13): only the members
 * that ASDoclet calls. The stand-in javadoc host under stubs/ implements it.
 */
package com.sun.javadoc;

public interface Type {
    String qualifiedTypeName();
}
