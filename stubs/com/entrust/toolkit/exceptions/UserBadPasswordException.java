/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.UserBadPasswordException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class UserBadPasswordException extends java.lang.Exception {
    public UserBadPasswordException() {
        super();
    }

    public UserBadPasswordException(String mensaje) {
        super(mensaje);
    }
}
