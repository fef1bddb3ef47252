/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.UserNotLoggedInException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class UserNotLoggedInException extends java.lang.Exception {
    public UserNotLoggedInException() {
        super();
    }

    public UserNotLoggedInException(String mensaje) {
        super(mensaje);
    }
}
