/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.FilenameProfileWriter, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public class FilenameProfileWriter implements com.entrust.toolkit.credentials.CredentialWriter {
    public FilenameProfileWriter(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
