/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.InvalidUserException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class InvalidUserException extends java.lang.Exception {
    public InvalidUserException() {
        super();
    }

    public InvalidUserException(String mensaje) {
        super(mensaje);
    }
}
