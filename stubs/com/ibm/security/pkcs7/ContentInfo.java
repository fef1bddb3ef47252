/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.ContentInfo, biblioteca externa que ningún repositorio sirve.
 * ContentInfo PKCS#7 leído y escrito con las clases ASN.1 de BouncyCastle 1.45.
 */
package com.ibm.security.pkcs7;

import java.io.IOException;
import java.security.Provider;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.ibm.security.pkcsutil.PKCSException;

public class ContentInfo {
    /** Proveedor con el que trabajan las clases CMS de BouncyCastle. */
    static final Provider BC = new BouncyCastleProvider();

    private final org.bouncycastle.asn1.cms.ContentInfo ci;

    public ContentInfo(Content contenido) {
        ci = contenido.aASN1();
    }

    /**
     * The provider name is ignored in this stub: decoding always goes through the one-argument
     * constructor and BouncyCastle's ASN.1 parser, whichever provider the caller names.
     */
    public ContentInfo(byte[] codificado, String proveedor) throws IOException {
        this(codificado);
    }

    /** Lanza IOException si los bytes no son un ContentInfo PKCS#7. */
    public ContentInfo(byte[] codificado) throws IOException {
        try {
            ASN1InputStream in = new ASN1InputStream(codificado);
            DERObject o = in.readObject();
            if (o == null || in.readObject() != null) {
                throw new IOException("Los datos no son un ContentInfo PKCS#7");
            }
            ci = new org.bouncycastle.asn1.cms.ContentInfo((ASN1Sequence) o);
        } catch (RuntimeException e) {
            throw new IOException("Los datos no son un ContentInfo PKCS#7", e);
        }
    }

    public byte[] encode() throws IOException {
        return ci.getEncoded(ASN1Encodable.DER);
    }

    public boolean isSignedAndEnvelopedData() {
        return ci.getContentType().equals(SignedAndEnvelopedData.TIPO);
    }

    public boolean isSignedData() {
        return ci.getContentType().equals(CMSObjectIdentifiers.signedData);
    }

    public boolean isEnvelopedData() {
        return ci.getContentType().equals(CMSObjectIdentifiers.envelopedData);
    }

    public Content getContent() throws IOException, PKCSException {
        try {
            if (ci.getContentType().equals(CMSObjectIdentifiers.data)) {
                Data d = new Data();
                d.setData(ASN1OctetString.getInstance(ci.getContent()).getOctets());
                return d;
            }
            if (isSignedData()) {
                return new SignedData(ci);
            }
            if (isEnvelopedData()) {
                return new EnvelopedData(ci);
            }
            if (isSignedAndEnvelopedData()) {
                return new SignedAndEnvelopedData(ASN1Sequence.getInstance(ci.getContent()));
            }
        } catch (RuntimeException e) {
            throw new IOException("Contenido PKCS#7 mal formado", e);
        }
        throw new PKCSException("Tipo de contenido no soportado: " + ci.getContentType().getId());
    }
}
