/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.SignatureContext, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig;

public class SignatureContext {
    public SignatureContext() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setIDResolver(com.ibm.xml.dsig.util.AdHocIDResolver p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.xml.dsig.Validity verify(org.w3c.dom.Element p0, java.security.Key p1) {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object retrieve(org.w3c.dom.Element p0) throws com.ibm.xml.dsig.XSignatureException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void sign(org.w3c.dom.Element p0, java.security.Key p1) throws com.ibm.xml.dsig.XSignatureException, com.ibm.xml.dsig.SignatureStructureException {
        throw new UnsupportedOperationException("no implementado");
    }
}
