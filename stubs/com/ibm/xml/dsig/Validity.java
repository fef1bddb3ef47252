/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.Validity, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig;

public class Validity {
    public boolean getCoreValidity() {
        throw new UnsupportedOperationException("no implementado");
    }

    public int getNumberOfReferences() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean getReferenceValidity(int p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getReferenceURI(int p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getReferenceMessage(int p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean getSignedInfoValidity() {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getSignedInfoMessage() {
        throw new UnsupportedOperationException("no implementado");
    }
}
