/*
 * Sustituto (stand-in) de com.ibm.security.x509.GeneralNamesException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class GeneralNamesException extends java.lang.Exception {
    public GeneralNamesException() {
        super();
    }

    public GeneralNamesException(String mensaje) {
        super(mensaje);
    }
}
