/*
 * Sustituto (stand-in) de com.entrust.toolkit.util.SecureStringBuffer, biblioteca externa que ningún repositorio sirve:
 * guarda la contraseña del perfil como caracteres.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.util;

public class SecureStringBuffer {
    private final char[] valor;

    public SecureStringBuffer(String valor) {
        this.valor = valor.toCharArray();
    }

    /** Copia de la contraseña. */
    public char[] toCharArray() {
        return valor.clone();
    }
}
