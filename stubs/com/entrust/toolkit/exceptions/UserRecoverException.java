/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.UserRecoverException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class UserRecoverException extends java.lang.Exception {
    public UserRecoverException() {
        super();
    }

    public UserRecoverException(String mensaje) {
        super(mensaje);
    }
}
