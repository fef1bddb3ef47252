/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.SignatureContext, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto. La firma y la verificación las hace javax.xml.crypto.dsig del JDK:
 * sign lee la plantilla Signature y pone en su lugar la misma firma (SignedInfo, referencias, Object) con los
 * DigestValue y el SignatureValue calculados, y con el KeyInfo de la plantilla; verify da la validez de cada
 * referencia y del SignedInfo. Las URI de otro documento las lee este sustituto (octetos, o el elemento de
 * "documento#id"), pues la política de validación segura del JDK no las deja leer.
 */
package com.ibm.xml.dsig;

import java.io.File;
import java.net.URL;
import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.xml.dsig.util.AdHocIDResolver;
import com.ibm.xml.dsig.util.DOMParserNS;

public class SignatureContext {
    private static final XMLSignatureFactory FABRICA = XMLSignatureFactory.getInstance("DOM");

    /** "#id" y "" los resuelve el JDK (con los Id marcados por AdHocIDResolver); otra URI se abre y se lee. */
    private static final URIDereferencer URIS = (ref, ctx) -> {
        String uri = ref.getURI();
        if (uri == null || uri.isEmpty() || uri.startsWith("#")) {
            return FABRICA.getURIDereferencer().dereference(ref, ctx);
        }
        try {
            URL url = new URL(new File(".").toURI().toURL(), uri);
            if (url.getRef() == null) {
                return new OctetStreamData(url.openStream(), uri, null);
            }
            // "documento#id": el elemento con ese Id del otro documento, resuelto por el JDK como "#id".
            Document otro = DOMParserNS.createBuilder().parse(url.openStream());
            new AdHocIDResolver(otro);
            Attr aqui = otro.createAttributeNS(null, "URI");
            aqui.setValue("#" + url.getRef());
            otro.createElementNS(null, "Reference").setAttributeNodeNS(aqui);
            return FABRICA.getURIDereferencer().dereference(new DOMURIReference() {
                public Node getHere() {
                    return aqui;
                }

                public String getURI() {
                    return aqui.getValue();
                }

                public String getType() {
                    return null;
                }
            }, ctx);
        } catch (Exception e) {
            throw new URIReferenceException(e);
        }
    };

    public SignatureContext() {
    }

    /** Los Id ya los marca el AdHocIDResolver al crearse sobre el documento. */
    public void setIDResolver(AdHocIDResolver resolver) {
    }

    public Validity verify(Element firma, Key key) {
        Validity v = new Validity();
        try {
            DOMValidateContext ctx = contexto(new DOMValidateContext(key, firma));
            XMLSignature sig = FABRICA.unmarshalXMLSignature(ctx);
            for (Object o : sig.getSignedInfo().getReferences()) {
                Reference r = (Reference) o;
                v.uris.add(r.getURI());
                try {
                    boolean valida = r.validate(ctx);
                    v.validas.add(valida);
                    v.mensajes.add(valida ? "OK" : "Digest value mismatch: calculated: "
                            + Base64.getEncoder().encodeToString(r.getCalculatedDigestValue()) + ", expected: "
                            + Base64.getEncoder().encodeToString(r.getDigestValue()));
                } catch (Exception e) {
                    v.validas.add(false);
                    v.mensajes.add(e.toString());
                }
            }
            v.signedInfoValida = sig.getSignatureValue().validate(ctx);
            v.signedInfoMensaje = v.signedInfoValida ? "OK" : "Signature value mismatch";
        } catch (Exception e) {
            v.signedInfoValida = false;
            v.signedInfoMensaje = e.toString();
        }
        return v;
    }

    public Object retrieve(Element metodo) throws XSignatureException {
        String uri = metodo.getAttribute("URI");
        Element destino = uri.startsWith("#") ? metodo.getOwnerDocument().getElementById(uri.substring(1)) : null;
        if (destino == null) {
            throw new XSignatureException("No se puede resolver la URI '" + uri + "' del RetrievalMethod.");
        }
        return new KeyInfo.X509Data(destino);
    }

    public void sign(Element plantilla, Key key) throws XSignatureException, SignatureStructureException {
        XMLSignature leida;
        try {
            leida = FABRICA.unmarshalXMLSignature(contexto(new DOMValidateContext(key, plantilla)));
        } catch (Exception e) {
            throw (SignatureStructureException) new SignatureStructureException(e.toString()).initCause(e);
        }
        try {
            SignedInfo si = leida.getSignedInfo();
            List<Reference> refs = new ArrayList<>();
            for (Object o : si.getReferences()) {
                Reference r = (Reference) o;
                refs.add(FABRICA.newReference(r.getURI(), r.getDigestMethod(), r.getTransforms(), r.getType(), r.getId()));
            }
            List<XMLObject> objetos = new ArrayList<>();
            for (Object o : leida.getObjects()) {
                XMLObject x = (XMLObject) o;
                objetos.add(FABRICA.newXMLObject(x.getContent(), x.getId(), x.getMimeType(), x.getEncoding()));
            }
            XMLSignature nueva = FABRICA.newXMLSignature(
                    FABRICA.newSignedInfo(si.getCanonicalizationMethod(), si.getSignatureMethod(), refs, si.getId()),
                    null, objetos, leida.getId(), leida.getSignatureValue().getId());
            Element keyInfo = KeyInfo.searchForKeyInfo(plantilla);
            Node padre = plantilla.getParentNode();
            Node siguiente = plantilla.getNextSibling();
            padre.removeChild(plantilla);
            nueva.sign(contexto(siguiente == null ? new DOMSignContext(key, padre) : new DOMSignContext(key, padre, siguiente)));
            if (keyInfo != null) {
                // El KeyInfo de la plantilla (no firmado) pasa tal cual a la firma hecha, tras SignatureValue.
                Element hecha = (Element) (siguiente == null ? padre.getLastChild() : siguiente.getPreviousSibling());
                List<Element> tras = KeyInfo.hijos(hecha, "Object");
                hecha.insertBefore(keyInfo, tras.isEmpty() ? null : tras.get(0));
            }
        } catch (Exception e) {
            throw (XSignatureException) new XSignatureException(e.toString()).initCause(e);
        }
    }

    private static <C extends DOMCryptoContext> C contexto(C ctx) {
        ctx.setURIDereferencer(URIS);
        return ctx;
    }
}
