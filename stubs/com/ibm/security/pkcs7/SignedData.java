/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignedData, biblioteca externa que ningún repositorio sirve.
 * Firma PKCS#7 (signedData) hecha y comprobada con CMSSignedDataGenerator / CMSSignedData de BouncyCastle 1.45:
 * un firmante por clave, cada uno con su hora de firma, y los certificados de los firmantes incluidos.
 */
package com.ibm.security.pkcs7;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSException;

public class SignedData extends Content {
    private org.bouncycastle.asn1.cms.ContentInfo ci;
    private org.bouncycastle.asn1.cms.SignedData sd;

    SignedData(org.bouncycastle.asn1.cms.ContentInfo ci) {
        this.ci = ci;
        this.sd = org.bouncycastle.asn1.cms.SignedData.getInstance(ci.getContent());
    }

    /** Firma con claves[i] y certificados[i]; algoritmo como "SHA1withRSA". */
    public SignedData(X509Certificate[] certificados, CRL[] crls, ContentInfo contenido, String algoritmo,
            PrivateKey[] claves, PKCSAttributes firmados, PKCSAttributes noFirmados, boolean soloFirma)
            throws IOException, PKCSException, NoSuchAlgorithmException {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        String resumen = SignerInfo.resumen(algoritmo);
        for (int i = 0; i < claves.length; i++) {
            gen.addSigner(claves[i], certificados[i], resumen, tabla(firmados), tabla(noFirmados));
        }
        List lista = new ArrayList(Arrays.asList(certificados));
        if (crls != null) {
            lista.addAll(Arrays.asList(crls));
        }
        try {
            gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(lista)));
            byte[] datos = ((Data) contenido.getContent()).getData();
            ci = gen.generate(new CMSProcessableByteArray(datos), true, ContentInfo.BC).getContentInfo();
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error al firmar: " + e.getMessage(), e);
        } catch (CMSException e) {
            throw new PKCSException("Error al firmar: " + e.getMessage(), e);
        }
        sd = org.bouncycastle.asn1.cms.SignedData.getInstance(ci.getContent());
    }

    /** Quita el contenido: la firma queda separada de los datos (detached). */
    public void removeContent() {
        sd = new org.bouncycastle.asn1.cms.SignedData(sd.getDigestAlgorithms(),
                new org.bouncycastle.asn1.cms.ContentInfo(sd.getEncapContentInfo().getContentType(), null),
                sd.getCertificates(), sd.getCRLs(), sd.getSignerInfos());
        ci = new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData, sd);
    }

    /** Su getContent() da los bytes firmados, o null si la firma va sin contenido. */
    public EncapsulatedContent getEncapsulatedContentInfo() {
        final DEREncodable c = sd.getEncapContentInfo().getContent();
        return new EncapsulatedContent() {
            public byte[] getContent() {
                return c == null ? null : ASN1OctetString.getInstance(c).getOctets();
            }
        };
    }

    public SignerInfo[] getSignerInfos() {
        List l = new ArrayList();
        for (Enumeration e = sd.getSignerInfos().getObjects(); e.hasMoreElements();) {
            l.add(new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(e.nextElement())));
        }
        return (SignerInfo[]) l.toArray(new SignerInfo[l.size()]);
    }

    /** Certificados incluidos, en el orden de los firmantes. */
    public Certificate[] getCertificates() throws PKCSException {
        return SignerInfo.certificados(sd.getCertificates(), getSignerInfos());
    }

    /** true solo si el firmante de ese certificado firmó esos datos. */
    public boolean verify(Certificate certificado, byte[] datos) throws PKCSException, NoSuchAlgorithmException {
        try {
            CMSSignedData firma = new CMSSignedData(new CMSProcessableByteArray(datos), ci);
            for (Iterator it = firma.getSignerInfos().getSigners().iterator(); it.hasNext();) {
                SignerInformation si = (SignerInformation) it.next();
                if (si.getSID().match(certificado)) {
                    return si.verify((X509Certificate) certificado, ContentInfo.BC);
                }
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("Error al verificar: " + e.getMessage(), e);
        } catch (CMSException e) {
            return false;
        }
    }

    private static AttributeTable tabla(PKCSAttributes atributos) {
        return atributos == null ? null : new AttributeTable((ASN1Set) atributos.getDERObject());
    }

    org.bouncycastle.asn1.cms.ContentInfo aASN1() {
        return ci;
    }

    /** Tipo de getEncapsulatedContentInfo(): el proyecto solo lee sus bytes. */
    public interface EncapsulatedContent {
        byte[] getContent();
    }
}
