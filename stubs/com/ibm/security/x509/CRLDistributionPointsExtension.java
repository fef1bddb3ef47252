/*
 * Sustituto (stand-in) de com.ibm.security.x509.CRLDistributionPointsExtension, biblioteca externa que ningún
 * repositorio sirve. Lee la extensión cRLDistributionPoints (2.5.29.31) con CRLDistPoint de BouncyCastle 1.45.
 */
package com.ibm.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.CRLDistPoint;

public class CRLDistributionPointsExtension {
    private final ASN1Object valor;

    /**
     * This stub ignores the critical flag, unlike the library class, which records whether the
     * extension is critical.
     */
    public CRLDistributionPointsExtension(boolean critica, byte[] valor) throws IOException {
        this.valor = ASN1Object.fromByteArray(valor);
    }

    public DistributionPoint[] getDistributionPoints() throws GeneralNamesException {
        try {
            org.bouncycastle.asn1.x509.DistributionPoint[] dps = CRLDistPoint.getInstance(valor).getDistributionPoints();
            DistributionPoint[] r = new DistributionPoint[dps.length];
            for (int i = 0; i < dps.length; i++) {
                r[i] = new DistributionPoint(dps[i]);
            }
            return r;
        } catch (RuntimeException e) {
            throw new GeneralNamesException("Puntos de distribución de CRL mal formados: " + e.getMessage());
        }
    }
}
