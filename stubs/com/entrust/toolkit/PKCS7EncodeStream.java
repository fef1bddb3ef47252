/*
 * Sustituto (stand-in) de com.entrust.toolkit.PKCS7EncodeStream, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 *
 * Guarda lo que se escribe y al cerrar escribe el resultado, hecho con el CMS de BouncyCastle (bcmail):
 * 3 firma: SignedData con el contenido dentro;
 * 5 firma en claro: SEQUENCE { OCTET STRING contenido, ContentInfo SignedData sin contenido }, de modo que el
 *   contenido se lee tal cual y la firma va aparte;
 * 2 cifrado: EnvelopedData para los destinatarios;
 * 1 firma y cifrado: EnvelopedData cuyo contenido es el SignedData de la operación 3.
 * Firma con la clave de firma del usuario e incluye su certificado de verificación y el de la CA.
 * Por omisión el resumen es SHA-1 y el cifrado DES-EDE3-CBC.
 */
package com.entrust.toolkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.util.Arrays;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.entrust.toolkit.exceptions.InvalidUserException;
import com.entrust.toolkit.exceptions.PropertyChangeException;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

public class PKCS7EncodeStream {
    private final User usuario;
    private final OutputStream salida;
    private final int operacion;
    private final ByteArrayOutputStream datos = new ByteArrayOutputStream();
    private AlgorithmID resumen = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");
    private AlgorithmID cifra = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "3DES/CBC/PKCS5Padding");
    private final CertificateSet destinatarios = new CertificateSet();

    public PKCS7EncodeStream(User usuario, OutputStream salida, int operacion) throws InvalidUserException {
        if (usuario == null || !usuario.isLoggedIn()) {
            throw new InvalidUserException("El usuario no ha iniciado sesión");
        }
        if (operacion != 1 && operacion != 2 && operacion != 3 && operacion != 5) {
            throw new IllegalArgumentException("Operación no soportada: " + operacion);
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.usuario = usuario;
        this.salida = salida;
        this.operacion = operacion;
    }

    /** Con null se mantiene el algoritmo actual. */
    public void setDigestAlgorithm(AlgorithmID algoritmo) throws NoSuchAlgorithmException, PropertyChangeException {
        if (algoritmo != null) {
            MessageDigest.getInstance(algoritmo.getAlgorithm(), Security.getProvider("BC"));
            resumen = algoritmo;
        }
    }

    public AlgorithmID getDigestAlgorithm() {
        return resumen;
    }

    /** Con null se mantiene el algoritmo actual. */
    public void setEncryptionAlgorithm(AlgorithmID algoritmo) {
        if (algoritmo != null) {
            cifra = algoritmo;
        }
    }

    public AlgorithmID getEncryptionAlgorithm() {
        return cifra;
    }

    /** Añade como destinatarios los certificados vigentes; devuelve los rechazados (caducados o aún no válidos). */
    public CertificateSet setRecipients(CertificateSet certificados) throws PropertyChangeException, ClassNotFoundException {
        CertificateSet rechazados = new CertificateSet();
        for (Enumeration e = certificados.elements(); e.hasMoreElements();) {
            X509Certificate cert = (X509Certificate) e.nextElement();
            try {
                cert.checkValidity();
                destinatarios.addElement(cert);
            } catch (CertificateException ex) {
                rechazados.addElement(cert);
            }
        }
        return rechazados;
    }

    /** Añade como destinatarios los certificados, sin comprobarlos. */
    public void setTrustedRecipients(CertificateSet certificados) {
        for (Enumeration e = certificados.elements(); e.hasMoreElements();) {
            destinatarios.addElement((X509Certificate) e.nextElement());
        }
    }

    public void write(byte[] b, int desde, int longitud) throws IOException {
        datos.write(b, desde, longitud);
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
        byte[] contenido = datos.toByteArray();
        byte[] resultado;
        try {
            if (operacion == 3) {
                resultado = firmar(contenido, true).getEncoded();
            } else if (operacion == 5) {
                ASN1EncodableVector v = new ASN1EncodableVector();
                v.add(new DEROctetString(contenido));
                v.add(firmar(contenido, false).getContentInfo());
                resultado = new DERSequence(v).getEncoded();
            } else {
                resultado = cifrar(operacion == 1 ? firmar(contenido, true).getEncoded() : contenido);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Error en la operación PKCS#7 " + operacion + ": " + e.getMessage(), e);
        }
        salida.write(resultado);
        salida.close();
    }

    private CMSSignedData firmar(byte[] contenido, boolean incluido) throws Exception {
        X509Certificate cert = usuario.getVerificationCertificate();
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addSigner((PrivateKey) usuario.getSigningKey(), cert, resumen.getAlgorithm());
        g.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(cert, usuario.getCaCertificate()))));
        return g.generate(new CMSProcessableByteArray(contenido), incluido, "BC");
    }

    private byte[] cifrar(byte[] contenido) throws Exception {
        if (destinatarios.size() == 0) {
            throw new IOException("No hay destinatarios");
        }
        CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
        for (Enumeration e = destinatarios.elements(); e.hasMoreElements();) {
            g.addKeyTransRecipient((X509Certificate) e.nextElement());
        }
        return g.generate(new CMSProcessableByteArray(contenido), cifra.getAlgorithm(), "BC").getEncoded();
    }
}
