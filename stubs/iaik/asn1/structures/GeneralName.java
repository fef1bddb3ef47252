/*
 * Sustituto (stand-in) de iaik.asn1.structures.GeneralName (clases IAIK del toolkit de Entrust), biblioteca
 * externa que ningún repositorio sirve: un GeneralName de X.509 leído con BouncyCastle; un directoryName
 * se da como Name.
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.X509Name;

public class GeneralName {
    /** Etiqueta [4] directoryName de la elección GeneralName de X.509. */
    public static final int directoryName = 4;

    private final int tipo;
    private final Object nombre;

    public GeneralName(org.bouncycastle.asn1.x509.GeneralName gn) {
        tipo = gn.getTagNo();
        nombre = tipo == directoryName ? new Name(X509Name.getInstance(gn.getName()).getDEREncoded())
                : gn.getName().toString();
    }

    public int getType() {
        return tipo;
    }

    public Object getName() {
        return nombre;
    }
}
