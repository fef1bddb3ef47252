/*
 * Sustituto (stand-in) de com.ibm.security.pkcs1.PKCS1, biblioteca externa que ningún repositorio sirve.
 * Cifrado RSA PKCS#1 v1.5 con el Cipher "RSA/ECB/PKCS1Padding" del JDK (el resumen no interviene al cifrar).
 */
package com.ibm.security.pkcs1;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import com.ibm.security.pkcsutil.PKCSException;

public class PKCS1 {
    public PKCS1(Object p0, Object p1, String resumen, Object p3) {
    }

    public byte[] encrypt(PublicKey clave, byte[] datos) throws NoSuchAlgorithmException, PKCSException {
        return rsa(Cipher.ENCRYPT_MODE, clave, datos);
    }

    public byte[] decrypt(PrivateKey clave, byte[] datos) throws NoSuchAlgorithmException, PKCSException {
        return rsa(Cipher.DECRYPT_MODE, clave, datos);
    }

    private static byte[] rsa(int modo, Key clave, byte[] datos) throws NoSuchAlgorithmException, PKCSException {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(modo, clave);
            return c.doFinal(datos);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error en RSA PKCS#1: " + e.getMessage(), e);
        }
    }
}
