/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.KeyInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: un elemento KeyInfo de XML-DSig; el KeyValue lo lee
 * javax.xml.crypto.dsig.keyinfo y los certificados de X509Data el CertificateFactory del JDK.
 */
package com.ibm.xml.dsig;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KeyInfo {
    private final Element elemento;
    private final javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo;

    public KeyInfo(Element elemento) throws XSignatureException {
        this.elemento = elemento;
        try {
            keyInfo = KeyInfoFactory.getInstance("DOM").unmarshalKeyInfo(new DOMStructure(elemento));
        } catch (Exception e) {
            throw (XSignatureException) new XSignatureException(e.toString()).initCause(e);
        }
    }

    public static Element searchForKeyInfo(Element firma) {
        List<Element> l = hijos(firma, "KeyInfo");
        return l.isEmpty() ? null : l.get(0);
    }

    public Key getKeyValue() throws XSignatureException {
        for (Object o : keyInfo.getContent()) {
            if (o instanceof KeyValue) {
                try {
                    return ((KeyValue) o).getPublicKey();
                } catch (Exception e) {
                    throw (XSignatureException) new XSignatureException(e.toString()).initCause(e);
                }
            }
        }
        return null;
    }

    public X509Data[] getX509Data() throws XSignatureException {
        List<X509Data> l = new ArrayList<>();
        for (Element e : hijos(elemento, "X509Data")) {
            l.add(new X509Data(e));
        }
        return l.toArray(new X509Data[0]);
    }

    public Element[] getRetrievalMethods() {
        return hijos(elemento, "RetrievalMethod").toArray(new Element[0]);
    }

    /** Inserta una copia del KeyInfo en la firma, tras SignatureValue (antes del primer Object). */
    public void insertTo(Element firma) throws SignatureStructureException, XSignatureException {
        Node copia = firma.getOwnerDocument().importNode(elemento, true);
        List<Element> objetos = hijos(firma, "Object");
        firma.insertBefore(copia, objetos.isEmpty() ? null : objetos.get(0));
    }

    static List<Element> hijos(Element padre, String nombre) {
        List<Element> l = new ArrayList<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (nombre.equals(n.getLocalName()) && XMLSignature.XMLNS.equals(n.getNamespaceURI())) {
                l.add((Element) n);
            }
        }
        return l;
    }

    public static class X509Data {
        private final List<X509Certificate> certificados = new ArrayList<>();

        X509Data(Element x509Data) throws XSignatureException {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (Element c : hijos(x509Data, "X509Certificate")) {
                    byte[] der = Base64.getMimeDecoder().decode(c.getTextContent());
                    certificados.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der)));
                }
            } catch (Exception e) {
                throw (XSignatureException) new XSignatureException(e.toString()).initCause(e);
            }
        }

        public X509Certificate[] getCertificates() {
            return certificados.toArray(new X509Certificate[0]);
        }
    }
}
