/*
 * Sustituto (stand-in) de com.entrust.toolkit.util.IniFile, biblioteca externa que ningún repositorio sirve:
 * el fichero INI de la conexión con los servidores de la PKI (un servicio que este sustituto no tiene); solo
 * comprueba que el fichero se puede leer.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.util;

import java.io.File;
import java.io.FileNotFoundException;

public class IniFile {
    private final String fichero;

    public IniFile(String fichero) throws FileNotFoundException {
        if (!new File(fichero).canRead()) {
            throw new FileNotFoundException(fichero);
        }
        this.fichero = fichero;
    }

    public String toString() {
        return fichero;
    }
}
