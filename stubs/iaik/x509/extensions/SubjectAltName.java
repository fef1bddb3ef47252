/*
 * Sustituto (stand-in) de iaik.x509.extensions.SubjectAltName (clases IAIK del toolkit de Entrust), biblioteca
 * externa que ningún repositorio sirve: la extensión 2.5.29.17 de un certificado, leída con BouncyCastle.
 * Solo los miembros que llama el proyecto.
 */
package iaik.x509.extensions;

import iaik.asn1.structures.GeneralNames;

public class SubjectAltName {
    private final GeneralNames nombres;

    public SubjectAltName(org.bouncycastle.asn1.x509.GeneralNames gns) {
        nombres = new GeneralNames(gns);
    }

    public Object getGeneralNames() {
        return nombres;
    }
}
