/*
 * Sustituto (stand-in) de com.ibm.security.util.ObjectIdentifier, biblioteca externa que ningún repositorio sirve.
 * Un OID; toString() da su forma con puntos.
 */
package com.ibm.security.util;

import java.io.IOException;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class ObjectIdentifier {
    private final String oid;

    public ObjectIdentifier(String oid) throws IOException {
        try {
            this.oid = new DERObjectIdentifier(oid).getId();
        } catch (RuntimeException e) {
            throw new IOException("OID no válido: " + oid, e);
        }
    }

    public String toString() {
        return oid;
    }
}
