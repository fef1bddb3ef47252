/*
 * Sustituto (stand-in) de com.ibm.security.x509.DistributionPoint, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class DistributionPoint {
    public com.ibm.security.x509.DistributionPointName getName() {
        throw new UnsupportedOperationException("no implementado");
    }
}
