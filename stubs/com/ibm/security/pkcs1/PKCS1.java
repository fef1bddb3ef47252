/*
 * Sustituto (stand-in) de com.ibm.security.pkcs1.PKCS1, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs1;

public class PKCS1 {
    public PKCS1(Object p0, Object p1, String p2, Object p3) {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] encrypt(java.security.PublicKey p0, byte[] p1) throws java.security.NoSuchAlgorithmException, com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] decrypt(java.security.PrivateKey p0, byte[] p1) throws java.security.NoSuchAlgorithmException, com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }
}
