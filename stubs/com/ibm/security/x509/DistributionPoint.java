/*
 * Sustituto (stand-in) de com.ibm.security.x509.DistributionPoint, biblioteca externa que ningún repositorio sirve.
 * Un punto de distribución de CRL (DistributionPoint de BouncyCastle 1.45).
 */
package com.ibm.security.x509;

public class DistributionPoint {
    private final org.bouncycastle.asn1.x509.DistributionPoint dp;

    DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) {
        this.dp = dp;
    }

    public DistributionPointName getName() {
        return dp.getDistributionPoint() == null ? null : new DistributionPointName(dp.getDistributionPoint());
    }
}
