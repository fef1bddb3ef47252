/*
 * Sustituto (stand-in) de iaik.asn1.structures.AlgorithmID (clases IAIK del toolkit de Entrust), biblioteca
 * externa que ningún repositorio sirve: identificador (OID), nombre y nombre de implementación de un algoritmo.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

public class AlgorithmID {
    private final String oid;
    private final String nombre;
    private final String implementacion;

    public AlgorithmID(String oid, String nombre, String implementacion) {
        this.oid = oid;
        this.nombre = nombre;
        this.implementacion = implementacion;
    }

    public String getName() {
        return nombre;
    }

    /** El OID del algoritmo, p. ej. "1.3.14.3.2.26". */
    public String getAlgorithm() {
        return oid;
    }

    public String toString() {
        return nombre + " (" + oid + ", " + implementacion + ")";
    }
}
