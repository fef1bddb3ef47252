/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.FilenameProfileWriter, biblioteca externa que ningún repositorio sirve:
 * escribe el perfil entero (PKCS#12, ver User) en un fichero, con la contraseña del perfil.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

import java.io.FileOutputStream;
import java.io.OutputStream;

import com.entrust.toolkit.exceptions.UserFatalException;

public class FilenameProfileWriter implements com.entrust.toolkit.credentials.CredentialWriter {
    private final String fichero;

    public FilenameProfileWriter(String fichero) {
        this.fichero = fichero;
    }

    public void escribir(java.security.KeyStore perfil, char[] clave) throws UserFatalException {
        try (OutputStream salida = new FileOutputStream(fichero)) {
            perfil.store(salida, clave);
        } catch (Exception e) {
            throw new UserFatalException("No se pudo escribir el perfil: " + e);
        }
    }
}
