/*
 * Sustituto (stand-in) de com.ibm.security.x509.AlgorithmId, biblioteca externa que ningún repositorio sirve.
 * Identificador de algoritmo por su OID; toString() da el OID.
 */
package com.ibm.security.x509;

import com.ibm.security.util.ObjectIdentifier;

public class AlgorithmId {
    private final ObjectIdentifier oid;

    public AlgorithmId(ObjectIdentifier oid) {
        this.oid = oid;
    }

    public String toString() {
        return oid.toString();
    }
}
