/*
 * Sustituto (stand-in) de iaik.asn1.structures.GeneralNames, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

public class GeneralNames {
    public java.util.Enumeration getNames() {
        throw new UnsupportedOperationException("no implementado");
    }
}
