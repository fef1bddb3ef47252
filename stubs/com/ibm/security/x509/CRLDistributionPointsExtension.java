/*
 * Sustituto (stand-in) de com.ibm.security.x509.CRLDistributionPointsExtension, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class CRLDistributionPointsExtension {
    public CRLDistributionPointsExtension(boolean p0, byte[] p1) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.x509.DistributionPoint[] getDistributionPoints() throws com.ibm.security.x509.GeneralNamesException {
        throw new UnsupportedOperationException("no implementado");
    }
}
