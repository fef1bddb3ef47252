/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.JNIPKCS11, biblioteca externa que ningún repositorio sirve:
 * la interfaz de la tarjeta sustituta (un fichero de perfil, ver PKCS11LibraryConnection). Tiene una sesión y
 * un objeto de datos con la etiqueta "Entrust User", cuyo valor es el nombre del fichero de perfil.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

import java.io.File;

import com.entrust.toolkit.exceptions.UserFatalException;

public class JNIPKCS11 {
    private static final String ETIQUETA = "Entrust User";
    private final PKCS11LibraryConnection libreria;

    JNIPKCS11(PKCS11LibraryConnection libreria) {
        this.libreria = libreria;
    }

    public long openSession(long slot, boolean escritura) {
        return 1L;
    }

    public long getStringHandle(long sesion, boolean privado, String etiqueta) throws UserFatalException {
        if (!ETIQUETA.equals(etiqueta)) {
            throw new UserFatalException("La tarjeta no tiene el objeto '" + etiqueta + "'");
        }
        return 1L;
    }

    public byte[] getStringObject(long sesion, long objeto) {
        return new File(libreria.getPKCS11LibraryPath()).getName().getBytes();
    }

    public com.entrust.toolkit.pkcs11.Info getInfo() {
        return new Info();
    }
}
