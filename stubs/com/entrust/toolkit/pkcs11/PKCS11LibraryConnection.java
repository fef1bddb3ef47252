/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.PKCS11LibraryConnection, biblioteca externa que ningún repositorio sirve.
 * La tarjeta y su librería PKCS#11 son un dispositivo: en este sustituto la "librería" es un fichero de perfil
 * (PKCS#12, ver com.entrust.toolkit.User) que hace de tarjeta, con una sola ranura y un objeto "Entrust User".
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

import java.io.File;

import com.entrust.toolkit.exceptions.UserFatalException;

public class PKCS11LibraryConnection {
    private final String ruta;

    public PKCS11LibraryConnection(String ruta) throws UserFatalException {
        if (!new File(ruta).isFile()) {
            throw new UserFatalException("No se puede cargar la librería PKCS#11 '" + ruta + "'");
        }
        this.ruta = ruta;
    }

    public com.entrust.toolkit.pkcs11.JNIPKCS11 getJNIPKCS11() {
        return new JNIPKCS11(this);
    }

    public String getPKCS11LibraryPath() {
        return ruta;
    }
}
