/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto (y la causa, que los sustitutos encadenan).
 */
package com.ibm.security.pkcsutil;

public class PKCSException extends java.lang.Exception {
    public PKCSException() {
        super();
    }

    public PKCSException(String mensaje) {
        super(mensaje);
    }

    public PKCSException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
