/*
 * Sustituto (stand-in) de iaik.asn1.structures.Name, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

public class Name implements java.security.Principal {
    public String getName() {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getRDN(iaik.asn1.ObjectID p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
