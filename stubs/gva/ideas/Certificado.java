/*
 * Sustituto (stand-in) de gva.ideas.Certificado, del cliente OCSP externo que ningún repositorio sirve:
 * envuelve el certificado X.509 que OCSP consulta. Solo los miembros que llama el proyecto.
 */
package gva.ideas;

import java.security.cert.X509Certificate;

public class Certificado {
    final X509Certificate certificado;

    public Certificado(X509Certificate certificado) {
        this.certificado = certificado;
    }
}
