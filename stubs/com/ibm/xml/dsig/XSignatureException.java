/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.XSignatureException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig;

public class XSignatureException extends java.lang.Exception {
    public XSignatureException() {
        super();
    }

    public XSignatureException(String mensaje) {
        super(mensaje);
    }
}
