/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.EncryptedContentInfo, biblioteca externa que ningún repositorio
 * sirve. Contenido cifrado en CBC con una clave simétrica nueva (Cipher del JDK); la estructura y los parámetros
 * del algoritmo se escriben con las clases ASN.1 de BouncyCastle 1.45.
 */
package com.ibm.security.pkcs7;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.ibm.security.pkcsutil.PKCSException;

public class EncryptedContentInfo {
    final org.bouncycastle.asn1.cms.EncryptedContentInfo info;
    private byte[] clave;

    EncryptedContentInfo(org.bouncycastle.asn1.cms.EncryptedContentInfo info) {
        this.info = info;
    }

    /** Cifra el contenido (Data) con el algoritmo ("DESede", "AES", "RC2") y tamaño de clave dados. */
    public EncryptedContentInfo(ContentInfo contenido, String algoritmo, int tamanio)
            throws NoSuchAlgorithmException, PKCSException {
        String oid = oid(algoritmo, tamanio);
        String nombre = nombre(oid);
        try {
            KeyGenerator kg = KeyGenerator.getInstance(nombre);
            kg.init(tamanio);
            SecretKey k = kg.generateKey();
            Cipher c = Cipher.getInstance(nombre + "/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, k);
            byte[] cifrado = c.doFinal(((Data) contenido.getContent()).getData());
            info = new org.bouncycastle.asn1.cms.EncryptedContentInfo(CMSObjectIdentifiers.data,
                    new AlgorithmIdentifier(new DERObjectIdentifier(oid),
                            ASN1Object.fromByteArray(c.getParameters().getEncoded())),
                    new DEROctetString(cifrado));
            clave = k.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error al cifrar: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKCSException("Error al cifrar: " + e.getMessage(), e);
        }
    }

    public byte[] getEncryptionKey() {
        return clave;
    }

    public ContentInfo decrypt(byte[] claveSimetrica) throws PKCSException {
        try {
            AlgorithmIdentifier alg = info.getContentEncryptionAlgorithm();
            String nombre = nombre(alg.getObjectId().getId());
            AlgorithmParameters p = AlgorithmParameters.getInstance(nombre);
            p.init(alg.getParameters().getDERObject().getEncoded());
            Cipher c = Cipher.getInstance(nombre + "/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(claveSimetrica, nombre), p);
            Data d = new Data();
            d.setData(c.doFinal(info.getEncryptedContent().getOctets()));
            return new ContentInfo(d);
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error al descifrar: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKCSException("Error al descifrar: " + e.getMessage(), e);
        }
    }

    /** OID CBC del algoritmo de cifra y tamaño de clave. */
    static String oid(String algoritmo, int tamanio) throws NoSuchAlgorithmException {
        String a = algoritmo.toUpperCase();
        if (a.equals("DESEDE") || a.equals("3DES") || a.equals("TRIPLEDES")) return "1.2.840.113549.3.7";
        if (a.equals("RC2")) return "1.2.840.113549.3.2";
        if (a.equals("AES") && tamanio == 128) return "2.16.840.1.101.3.4.1.2";
        if (a.equals("AES") && tamanio == 192) return "2.16.840.1.101.3.4.1.22";
        if (a.equals("AES") && tamanio == 256) return "2.16.840.1.101.3.4.1.42";
        throw new NoSuchAlgorithmException("Algoritmo de cifra no soportado: " + algoritmo + " " + tamanio);
    }

    private static String nombre(String oid) throws NoSuchAlgorithmException {
        if (oid.equals("1.2.840.113549.3.7")) return "DESede";
        if (oid.equals("1.2.840.113549.3.2")) return "RC2";
        if (oid.startsWith("2.16.840.1.101.3.4.1.")) return "AES";
        throw new NoSuchAlgorithmException("Algoritmo de cifra no soportado: " + oid);
    }
}
