/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.PKCS12Writer, biblioteca externa que ningún repositorio sirve:
 * escribe un PKCS#12 (JDK) con las claves elegidas del perfil y sus cadenas, bajo la contraseña del perfil:
 * 0 la de firma (alias "firma"), 1 la de descifrado (alias "cifrado"), 2 las dos. El número de iteraciones
 * que recibe no se usa: lo fija el PKCS#12 del JDK.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

import java.io.OutputStream;
import java.security.KeyStore;

import com.entrust.toolkit.exceptions.UserFatalException;

public class PKCS12Writer implements com.entrust.toolkit.credentials.CredentialWriter {
    private final OutputStream salida;
    private final int opcion;

    public PKCS12Writer(OutputStream salida, int opcion, int iteraciones) {
        this.salida = salida;
        this.opcion = opcion;
    }

    public void escribir(KeyStore perfil, char[] clave) throws UserFatalException {
        try {
            KeyStore.PasswordProtection proteccion = new KeyStore.PasswordProtection(clave);
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(null, null);
            if (opcion == 0 || opcion == 2) {
                p12.setEntry("firma", perfil.getEntry("firma", proteccion), proteccion);
            }
            if (opcion == 1 || opcion == 2) {
                p12.setEntry("cifrado", perfil.getEntry("cifrado", proteccion), proteccion);
            }
            p12.store(salida, clave);
        } catch (Exception e) {
            throw new UserFatalException("No se pudo escribir el PKCS#12: " + e);
        }
    }
}
