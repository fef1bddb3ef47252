/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.TokenReader, biblioteca externa que ningún repositorio sirve:
 * lee el perfil de la tarjeta. La tarjeta es un dispositivo: en este sustituto la hace un fichero de perfil
 * (PKCS#12, ver User) cuya ruta es la de la "librería" PKCS#11 (ver PKCS11LibraryConnection).
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

import java.io.File;

import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;

public class TokenReader implements com.entrust.toolkit.credentials.CredentialReader {
    private final File fichero;

    public TokenReader(PKCS11LibraryConnection libreria, long slot) {
        fichero = new File(libreria.getPKCS11LibraryPath());
    }

    public File getPerfil() {
        return fichero;
    }
}
