/*
 * Sustituto (stand-in) de iaik.asn1.structures.GeneralNames (clases IAIK del toolkit de Entrust), biblioteca
 * externa que ningún repositorio sirve: la lista de GeneralName de una extensión, leída con BouncyCastle.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

import java.util.Vector;

public class GeneralNames {
    private final Vector nombres = new Vector();

    public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames gns) {
        org.bouncycastle.asn1.x509.GeneralName[] todos = gns.getNames();
        for (int i = 0; i < todos.length; i++) {
            nombres.addElement(new GeneralName(todos[i]));
        }
    }

    public java.util.Enumeration getNames() {
        return nombres.elements();
    }
}
