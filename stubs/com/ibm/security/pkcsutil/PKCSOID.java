/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSOID, biblioteca externa que ningún repositorio sirve.
 * Solo el OID que usa el proyecto: PKCS#9 unstructuredName.
 */
package com.ibm.security.pkcsutil;

import java.io.IOException;

import com.ibm.security.util.ObjectIdentifier;

public class PKCSOID {
    public static final ObjectIdentifier UNSTRUCTURED_NAME_OID = oid("1.2.840.113549.1.9.2");

    private static ObjectIdentifier oid(String oid) {
        try {
            return new ObjectIdentifier(oid);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
