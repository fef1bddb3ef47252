/*
 * Sustituto (stand-in) de iaik.asn1.ObjectID (clases IAIK del toolkit de Entrust), biblioteca externa que
 * ningún repositorio sirve: un identificador de objeto ASN.1 en forma de puntos.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1;

public class ObjectID {
    public static final ObjectID serialNumber = new ObjectID("2.5.4.5");

    public static final ObjectID givenName = new ObjectID("2.5.4.42");

    public static final ObjectID commonName = new ObjectID("2.5.4.3");

    public static final ObjectID surName = new ObjectID("2.5.4.4");

    private final String id;

    public ObjectID(String id) {
        this.id = id;
    }

    /** El identificador en forma de puntos, p. ej. "2.5.4.3". */
    public String getID() {
        return id;
    }

    public String toString() {
        return id;
    }
}
