/*
 * Sustituto (stand-in) de iaik.asn1.ObjectID, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1;

public class ObjectID {
    public ObjectID(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public static iaik.asn1.ObjectID serialNumber;

    public static iaik.asn1.ObjectID givenName;

    public static iaik.asn1.ObjectID commonName;

    public static iaik.asn1.ObjectID surName;
}
