/*
 * Sustituto (stand-in) de com.ibm.security.x509.DistributionPointName, biblioteca externa que ningún repositorio
 * sirve. toString() da el primer URI del nombre completo (la URL de la CRL) o, si no lo hay, el nombre tal cual.
 */
package com.ibm.security.x509;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class DistributionPointName {
    private final org.bouncycastle.asn1.x509.DistributionPointName nombre;

    DistributionPointName(org.bouncycastle.asn1.x509.DistributionPointName nombre) {
        this.nombre = nombre;
    }

    public String toString() {
        if (nombre.getType() == org.bouncycastle.asn1.x509.DistributionPointName.FULL_NAME) {
            GeneralName[] nombres = GeneralNames.getInstance(nombre.getName()).getNames();
            for (int i = 0; i < nombres.length; i++) {
                if (nombres[i].getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return ((DERString) nombres[i].getName()).getString();
                }
            }
        }
        return nombre.getName().toString();
    }
}
