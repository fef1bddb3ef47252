/*
 * Sustituto (stand-in) del proveedor com.ibm.crypto.provider.IBMJCE, que ningún repositorio sirve:
 * un proveedor con el nombre "IBMJCE"; los tipos de almacén (JKS, PKCS12, JCEKS) los da el JDK.
 */
package com.ibm.crypto.provider;

public class IBMJCE extends java.security.Provider {
    public IBMJCE() {
        super("IBMJCE", 1.0, "Sustituto del proveedor IBMJCE");
    }
}
