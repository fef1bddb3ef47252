/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.FilenameProfileReader, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public class FilenameProfileReader implements com.entrust.toolkit.credentials.CredentialReader {
    public FilenameProfileReader(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
