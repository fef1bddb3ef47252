/*
 * Sustituto (stand-in) de iaik.asn1.structures.GeneralName, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

public class GeneralName {
    public int getType() {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object getName() {
        throw new UnsupportedOperationException("no implementado");
    }

    public static int directoryName;
}
