/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.EnvelopedData, biblioteca externa que ningún repositorio sirve.
 * Sobre PKCS#7 (envelopedData) hecho y abierto con CMSEnvelopedDataGenerator / CMSEnvelopedData de BouncyCastle
 * 1.45: transporte de la clave con RSA por destinatario, identificado por emisor y número de serie.
 */
package com.ibm.security.pkcs7;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSException;

import gva.ideas.Utilidades;

public class EnvelopedData extends Content {
    private final org.bouncycastle.asn1.cms.ContentInfo ci;
    private final org.bouncycastle.asn1.cms.EnvelopedData ed;

    EnvelopedData(org.bouncycastle.asn1.cms.ContentInfo ci) {
        this.ci = ci;
        this.ed = org.bouncycastle.asn1.cms.EnvelopedData.getInstance(ci.getContent());
    }

    /** Cifra el contenido (Data) para esos certificados RSA; cifra como "DESede", "AES" o "RC2". */
    public EnvelopedData(X509Certificate[] certificados, ContentInfo contenido, String cifra, int tamanio,
            PKCSAttributes noProtegidos) throws PKCSException {
        Utilidades.insertarProveedorBouncy();
        try {
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            for (int i = 0; i < certificados.length; i++) {
                gen.addKeyTransRecipient(certificados[i]);
            }
            byte[] datos = ((Data) contenido.getContent()).getData();
            org.bouncycastle.asn1.cms.ContentInfo sobre = gen.generate(new CMSProcessableByteArray(datos),
                    EncryptedContentInfo.oid(cifra, tamanio), tamanio, ContentInfo.BC).getContentInfo();
            org.bouncycastle.asn1.cms.EnvelopedData e = org.bouncycastle.asn1.cms.EnvelopedData.getInstance(sobre.getContent());
            if (noProtegidos != null) {
                e = new org.bouncycastle.asn1.cms.EnvelopedData(e.getOriginatorInfo(), e.getRecipientInfos(),
                        e.getEncryptedContentInfo(), (ASN1Set) noProtegidos.getDERObject());
                sobre = new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.envelopedData, e);
            }
            ci = sobre;
            ed = e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error al cifrar: " + e.getMessage(), e);
        } catch (CMSException e) {
            throw new PKCSException("Error al cifrar: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKCSException("Error al cifrar: " + e.getMessage(), e);
        }
    }

    public RecipientInfo[] getRecipientInfos() {
        List l = new ArrayList();
        for (Enumeration e = ed.getRecipientInfos().getObjects(); e.hasMoreElements();) {
            l.add(new RecipientInfo(KeyTransRecipientInfo.getInstance(
                    org.bouncycastle.asn1.cms.RecipientInfo.getInstance(e.nextElement()).getInfo())));
        }
        return (RecipientInfo[]) l.toArray(new RecipientInfo[l.size()]);
    }

    /** Descifra con la clave privada del destinatario de ese certificado. */
    public ContentInfo decrypt(PrivateKey clave, X509Certificate certificado) throws IOException, PKCSException {
        try {
            CMSEnvelopedData sobre = new CMSEnvelopedData(ci);
            for (Iterator it = sobre.getRecipientInfos().getRecipients().iterator(); it.hasNext();) {
                RecipientInformation r = (RecipientInformation) it.next();
                if (r.getRID().match(certificado)) {
                    Data d = new Data();
                    d.setData(r.getContentStream(clave, ContentInfo.BC).getContentStream().readAllBytes());
                    return new ContentInfo(d);
                }
            }
        } catch (CMSException e) {
            throw new PKCSException("Error al descifrar: " + e.getMessage(), e);
        }
        throw new PKCSException("El certificado no está entre los destinatarios");
    }

    org.bouncycastle.asn1.cms.ContentInfo aASN1() {
        return ci;
    }
}
