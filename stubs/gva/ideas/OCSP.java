/*
 * Sustituto (stand-in) de gva.ideas.OCSP, del cliente OCSP externo que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: hace una petición OCSP real (BouncyCastle 1.45) por HTTP POST,
 * comprueba la firma de la respuesta con el certificado de la CA y da el estado de la respuesta y del
 * certificado con los textos que compara CertificateValidator.
 */
package gva.ideas;

import gva.ideas.excepciones.ExcepcionOCSP;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

public class OCSP {
    private final String estadoPeticion;
    private final String estadoCertificado;

    /** Consulta al servidor OCSP de url el estado del certificado usuario, emitido por ca. */
    public OCSP(Certificado usuario, Certificado ca, String url) throws ExcepcionOCSP {
        Utilidades.insertarProveedorBouncy();
        CertificateID id;
        OCSPResp respuesta;
        try {
            id = new CertificateID(CertificateID.HASH_SHA1, ca.certificado, usuario.certificado.getSerialNumber());
            OCSPReqGenerator generador = new OCSPReqGenerator();
            generador.addRequest(id);
            byte[] peticion = generador.generate().getEncoded();

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            try (OutputStream os = con.getOutputStream()) {
                os.write(peticion);
            }
            try (InputStream is = con.getInputStream()) {
                respuesta = new OCSPResp(is);
            }
        } catch (Exception e) {
            ExcepcionOCSP ex = new ExcepcionOCSP("No se ha podido consultar el servidor OCSP " + url + ": " + e);
            ex.initCause(e);
            throw ex;
        }
        estadoPeticion = textoPeticion(respuesta.getStatus());
        estadoCertificado = respuesta.getStatus() == OCSPRespStatus.SUCCESSFUL
                ? estado(respuesta, id, ca) : "NO ESTABLECIDO";
    }

    private static String textoPeticion(int estado) {
        switch (estado) {
        case OCSPRespStatus.SUCCESSFUL:
            return "CORRECTA";
        case OCSPRespStatus.MALFORMED_REQUEST:
            return "CONFIRMACION DE PETICION RECIBIDA INCORRECTAMENTE";
        case OCSPRespStatus.TRY_LATER:
            return "INTENTELO MAS TARDE";
        case OCSPRespStatus.SIGREQUIRED:
            return "SE DEBE FIRMAR LA PETICION";
        case OCSPRespStatus.UNAUTHORIZED:
            return "NO AUTORIZADA";
        default:
            return "ESTADO DESCONOCIDO";
        }
    }

    /** Estado del certificado en una respuesta básica firmada por la CA; si no, no hay comprobación. */
    private static String estado(OCSPResp respuesta, CertificateID id, Certificado ca) {
        try {
            BasicOCSPResp basica = (BasicOCSPResp) respuesta.getResponseObject();
            if (basica.verify(ca.certificado.getPublicKey(), "BC")) {
                SingleResp[] respuestas = basica.getResponses();
                for (int i = 0; i < respuestas.length; i++) {
                    if (respuestas[i].getCertID().equals(id)) {
                        Object estado = respuestas[i].getCertStatus();
                        if (estado == null) {
                            return "VALIDO";
                        } else if (estado instanceof RevokedStatus) {
                            return "REVOCADO";
                        } else if (estado instanceof UnknownStatus) {
                            return "DESCONOCIDO";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // respuesta ilegible o firma que no se puede comprobar
        }
        return "NO SE HA PODIDO REALIZAR LA COMPROBACION";
    }

    public String comprobarPeticion() {
        return estadoPeticion;
    }

    public String comprobarCertificado() {
        return estadoCertificado;
    }
}
