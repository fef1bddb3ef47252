/*
 * Sustituto (stand-in) de iaik.asn1.structures.AlgorithmID, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

public class AlgorithmID {
    public AlgorithmID(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getName() {
        throw new UnsupportedOperationException("no implementado");
    }
}
