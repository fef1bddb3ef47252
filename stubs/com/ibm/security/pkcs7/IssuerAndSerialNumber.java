/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.IssuerAndSerialNumber, biblioteca externa que ningún
 * repositorio sirve. El emisor se lee como X509Certificate.getIssuerDN().toString() de un certificado del JDK.
 */
package com.ibm.security.pkcs7;

import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class IssuerAndSerialNumber {
    private final X500Principal emisor;
    private final BigInteger serie;

    IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber ias) {
        emisor = new X500Principal(ias.getName().getDEREncoded());
        serie = ias.getSerialNumber().getValue();
    }

    public BigInteger getSerialNumber() {
        return serie;
    }

    /** getName() da el nombre en la forma de getIssuerDN().toString(). */
    public Principal getIssuer() {
        return new Principal() {
            public String getName() {
                return emisor.toString();
            }
        };
    }

    boolean es(Certificate c) {
        return c instanceof X509Certificate && serie.equals(((X509Certificate) c).getSerialNumber())
                && emisor.equals(((X509Certificate) c).getIssuerX500Principal());
    }

    public String toString() {
        return emisor + ", número de serie " + serie;
    }
}
