/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.RecipientInfo, biblioteca externa que ningún repositorio sirve.
 * Destinatario PKCS#7 (KeyTransRecipientInfo de BouncyCastle 1.45): clave simétrica cifrada con RSA PKCS#1 v1.5,
 * identificado por emisor y número de serie.
 */
package com.ibm.security.pkcs7;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.PrincipalUtil;

import com.ibm.security.pkcs1.PKCS1;
import com.ibm.security.pkcsutil.PKCSException;

public class RecipientInfo {
    final KeyTransRecipientInfo info;

    RecipientInfo(KeyTransRecipientInfo info) {
        this.info = info;
    }

    public RecipientInfo(byte[] claveSimetrica, Certificate certificado) throws PKCSException {
        try {
            X509Certificate c = (X509Certificate) certificado;
            byte[] cifrada = new PKCS1(null, null, null, null).encrypt(c.getPublicKey(), claveSimetrica);
            info = new KeyTransRecipientInfo(
                    new RecipientIdentifier(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(
                            PrincipalUtil.getIssuerX509Principal(c), c.getSerialNumber())),
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new DEROctetString(cifrada));
        } catch (NoSuchAlgorithmException e) {
            throw new PKCSException("Error al cifrar la clave: " + e.getMessage(), e);
        } catch (CertificateEncodingException e) {
            throw new PKCSException("Certificado del destinatario no válido: " + e.getMessage(), e);
        }
    }

    public IssuerAndSerialNumber getRecipientIdentifier() {
        return new IssuerAndSerialNumber(
                org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(info.getRecipientIdentifier().getId()));
    }

    /** La clave simétrica cifrada con la clave pública del destinatario. */
    public byte[] getEncryptedKey() {
        return info.getEncryptedKey().getOctets();
    }

    public byte[] decryptKey(PrivateKey clave) throws PKCSException {
        try {
            return new PKCS1(null, null, null, null).decrypt(clave, info.getEncryptedKey().getOctets());
        } catch (NoSuchAlgorithmException e) {
            throw new PKCSException("Error al descifrar la clave: " + e.getMessage(), e);
        }
    }
}
