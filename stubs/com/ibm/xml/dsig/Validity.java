/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.Validity, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: el resultado de SignatureContext.verify (javax.xml.crypto.dsig)
 * por referencia (URI, validez, mensaje) y para el SignedInfo.
 */
package com.ibm.xml.dsig;

import java.util.ArrayList;
import java.util.List;

public class Validity {
    final List<String> uris = new ArrayList<>();
    final List<Boolean> validas = new ArrayList<>();
    final List<String> mensajes = new ArrayList<>();
    boolean signedInfoValida;
    String signedInfoMensaje;

    public boolean getCoreValidity() {
        return signedInfoValida && !validas.contains(Boolean.FALSE);
    }

    public int getNumberOfReferences() {
        return uris.size();
    }

    public boolean getReferenceValidity(int i) {
        return validas.get(i);
    }

    public String getReferenceURI(int i) {
        return uris.get(i);
    }

    public String getReferenceMessage(int i) {
        return mensajes.get(i);
    }

    public boolean getSignedInfoValidity() {
        return signedInfoValida;
    }

    public String getSignedInfoMessage() {
        return signedInfoMensaje;
    }
}
