/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignerInfo, biblioteca externa que ningún repositorio sirve.
 * SignerInfo PKCS#7 (clases ASN.1 de BouncyCastle 1.45); el que se construye lo firma CMSSignedDataGenerator
 * y lleva siempre la hora de firma.
 */
package com.ibm.security.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSSignedDataGenerator;

import com.ibm.security.pkcs9.SigningTime;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSException;

public class SignerInfo {
    final org.bouncycastle.asn1.cms.SignerInfo info;

    SignerInfo(org.bouncycastle.asn1.cms.SignerInfo info) {
        this.info = info;
    }

    public SignerInfo(Certificate certificado, ContentInfo contenido, String algoritmo, PrivateKey clave,
            PKCSAttributes firmados, PKCSAttributes noFirmados) throws PKCSException {
        try {
            SignedData sd = new SignedData(new X509Certificate[] { (X509Certificate) certificado }, null, contenido,
                    algoritmo, new PrivateKey[] { clave }, firmados, noFirmados, false);
            info = sd.getSignerInfos()[0].info;
        } catch (IOException e) {
            throw new PKCSException("Error al firmar: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new PKCSException("Error al firmar: " + e.getMessage(), e);
        }
    }

    public SigningTime getSigningTime() {
        ASN1Set atributos = info.getAuthenticatedAttributes();
        Attribute a = atributos == null ? null : new AttributeTable(atributos).get(CMSAttributes.signingTime);
        return a == null ? null : new SigningTime(Time.getInstance(a.getAttrValues().getObjectAt(0)).getDate());
    }

    public IssuerAndSerialNumber getSignerIdentifier() {
        return new IssuerAndSerialNumber(
                org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(info.getSID().getId()));
    }

    public boolean hasCertificate(Certificate certificado) {
        return !info.getSID().isTagged() && getSignerIdentifier().es(certificado);
    }

    /** OID del resumen de un algoritmo de firma "<resumen>with<cifra>". */
    static String resumen(String algoritmo) throws NoSuchAlgorithmException {
        String r = algoritmo.toUpperCase().replace("-", "");
        r = r.indexOf("WITH") == -1 ? r : r.substring(0, r.indexOf("WITH"));
        if (r.equals("MD5")) return CMSSignedDataGenerator.DIGEST_MD5;
        if (r.equals("SHA1")) return CMSSignedDataGenerator.DIGEST_SHA1;
        if (r.equals("SHA224")) return CMSSignedDataGenerator.DIGEST_SHA224;
        if (r.equals("SHA256")) return CMSSignedDataGenerator.DIGEST_SHA256;
        if (r.equals("SHA384")) return CMSSignedDataGenerator.DIGEST_SHA384;
        if (r.equals("SHA512")) return CMSSignedDataGenerator.DIGEST_SHA512;
        throw new NoSuchAlgorithmException("Algoritmo de firma no soportado: " + algoritmo);
    }

    /** Certificados de un SET PKCS#7 (los del JDK), primero los de los firmantes en su orden. */
    static X509Certificate[] certificados(ASN1Set conjunto, SignerInfo[] firmantes) throws PKCSException {
        List todos = new ArrayList();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (Enumeration e = conjunto == null ? null : conjunto.getObjects(); e != null && e.hasMoreElements();) {
                byte[] der = ((DEREncodable) e.nextElement()).getDERObject().getEncoded();
                todos.add(cf.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (CertificateException e) {
            throw new PKCSException("Certificado incluido no válido: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKCSException("Certificado incluido no válido: " + e.getMessage(), e);
        }
        List orden = new ArrayList();
        for (int i = 0; i < firmantes.length; i++) {
            for (int j = 0; j < todos.size(); j++) {
                if (!orden.contains(todos.get(j)) && firmantes[i].hasCertificate((Certificate) todos.get(j))) {
                    orden.add(todos.get(j));
                }
            }
        }
        for (int j = 0; j < todos.size(); j++) {
            if (!orden.contains(todos.get(j))) {
                orden.add(todos.get(j));
            }
        }
        return (X509Certificate[]) orden.toArray(new X509Certificate[orden.size()]);
    }
}
