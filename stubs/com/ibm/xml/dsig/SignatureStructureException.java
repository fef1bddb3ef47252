/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.SignatureStructureException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig;

public class SignatureStructureException extends java.lang.Exception {
    public SignatureStructureException() {
        super();
    }

    public SignatureStructureException(String mensaje) {
        super(mensaje);
    }
}
