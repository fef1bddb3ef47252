/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.FilenameProfileReader, biblioteca externa que ningún repositorio sirve:
 * lee un perfil (.epf) de un fichero; en este sustituto el perfil es un PKCS#12 (ver User).
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

import java.io.File;
import java.io.FileNotFoundException;

public class FilenameProfileReader implements com.entrust.toolkit.credentials.CredentialReader {
    private final File fichero;

    public FilenameProfileReader(String fichero) throws FileNotFoundException {
        this.fichero = new File(fichero);
        if (!this.fichero.isFile()) {
            throw new FileNotFoundException(fichero);
        }
    }

    public File getPerfil() {
        return fichero;
    }
}
