/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignedAndEnvelopedData, biblioteca externa que ningún
 * repositorio sirve. Contenido PKCS#7 de tipo 1.2.840.113549.1.7.4 escrito y leído con las clases ASN.1 de
 * BouncyCastle 1.45: SEQUENCE { version 1, recipientInfos, digestAlgorithms, encryptedContentInfo,
 * [0] certificates OPTIONAL, [1] crls OPTIONAL, signerInfos }.
 */
package com.ibm.security.pkcs7;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.x509.AlgorithmId;

public class SignedAndEnvelopedData extends Content {
    static final DERObjectIdentifier TIPO = new DERObjectIdentifier("1.2.840.113549.1.7.4");

    private ASN1Sequence seq;
    private RecipientInfo[] destinatarios;
    private EncryptedContentInfo cifrado;
    private ASN1Set certificados;
    private SignerInfo[] firmantes;

    SignedAndEnvelopedData(ASN1Sequence seq) {
        leer(seq);
    }

    public SignedAndEnvelopedData(RecipientInfo[] destinatarios, AlgorithmId[] resumenes,
            EncryptedContentInfo cifrado, X509Certificate[] certificados, CRL[] crls, SignerInfo[] firmantes)
            throws PKCSException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(1));
        ASN1EncodableVector s = new ASN1EncodableVector();
        for (int i = 0; i < destinatarios.length; i++) {
            s.add(destinatarios[i].info);
        }
        v.add(new DERSet(s));
        s = new ASN1EncodableVector();
        for (int i = 0; i < resumenes.length; i++) {
            s.add(new AlgorithmIdentifier(resumenes[i].toString()));
        }
        v.add(new DERSet(s));
        v.add(cifrado.info);
        try {
            if (certificados != null) {
                s = new ASN1EncodableVector();
                for (int i = 0; i < certificados.length; i++) {
                    s.add(ASN1Object.fromByteArray(certificados[i].getEncoded()));
                }
                v.add(new DERTaggedObject(false, 0, new DERSet(s)));
            }
            if (crls != null) {
                s = new ASN1EncodableVector();
                for (int i = 0; i < crls.length; i++) {
                    s.add(ASN1Object.fromByteArray(((X509CRL) crls[i]).getEncoded()));
                }
                v.add(new DERTaggedObject(false, 1, new DERSet(s)));
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new PKCSException("Certificado o CRL no válido: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PKCSException("Certificado o CRL no válido: " + e.getMessage(), e);
        }
        s = new ASN1EncodableVector();
        for (int i = 0; i < firmantes.length; i++) {
            s.add(firmantes[i].info);
        }
        v.add(new DERSet(s));
        leer(new DERSequence(v));
    }

    private void leer(ASN1Sequence seq) {
        this.seq = seq;
        int i = 1;
        ASN1Set s = ASN1Set.getInstance(seq.getObjectAt(i++));
        destinatarios = new RecipientInfo[s.size()];
        for (int j = 0; j < s.size(); j++) {
            destinatarios[j] = new RecipientInfo(KeyTransRecipientInfo.getInstance(s.getObjectAt(j)));
        }
        i++;
        cifrado = new EncryptedContentInfo(
                org.bouncycastle.asn1.cms.EncryptedContentInfo.getInstance(seq.getObjectAt(i++)));
        while (seq.getObjectAt(i) instanceof ASN1TaggedObject) {
            ASN1TaggedObject t = (ASN1TaggedObject) seq.getObjectAt(i++);
            if (t.getTagNo() == 0) {
                certificados = ASN1Set.getInstance(t, false);
            }
        }
        s = ASN1Set.getInstance(seq.getObjectAt(i));
        firmantes = new SignerInfo[s.size()];
        for (int j = 0; j < s.size(); j++) {
            firmantes[j] = new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(s.getObjectAt(j)));
        }
    }

    public SignerInfo[] getSignerInfos() {
        return firmantes;
    }

    /** Certificados incluidos, en el orden de los firmantes. */
    public Certificate[] getCertificates() throws PKCSException {
        return SignerInfo.certificados(certificados, firmantes);
    }

    /** true solo si el firmante de ese certificado firmó esos datos (el contenido ya descifrado). */
    public boolean verify(Certificate certificado, byte[] datos) throws PKCSException, NoSuchAlgorithmException {
        org.bouncycastle.asn1.cms.SignedData sd = new org.bouncycastle.asn1.cms.SignedData(
                ASN1Set.getInstance(seq.getObjectAt(2)),
                new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.data, null), certificados, null,
                ASN1Set.getInstance(seq.getObjectAt(seq.size() - 1)));
        return new SignedData(new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData, sd))
                .verify(certificado, datos);
    }

    public RecipientInfo[] getRecipientInfos() {
        return destinatarios;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return cifrado;
    }

    org.bouncycastle.asn1.cms.ContentInfo aASN1() {
        return new org.bouncycastle.asn1.cms.ContentInfo(TIPO, seq);
    }
}
