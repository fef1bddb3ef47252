/*
 * Sustituto (stand-in) de com.ibm.security.x509.AlgorithmId, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class AlgorithmId {
    public AlgorithmId(com.ibm.security.util.ObjectIdentifier p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
