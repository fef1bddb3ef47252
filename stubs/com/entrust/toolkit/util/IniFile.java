/*
 * Sustituto (stand-in) de com.entrust.toolkit.util.IniFile, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.util;

public class IniFile {
    public IniFile(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
