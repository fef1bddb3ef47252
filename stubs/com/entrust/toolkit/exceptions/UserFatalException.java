/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.UserFatalException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class UserFatalException extends java.lang.Exception {
    public UserFatalException() {
        super();
    }

    public UserFatalException(String mensaje) {
        super(mensaje);
    }
}
