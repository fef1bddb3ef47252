/*
 * Servidor OCSP propio (sustituto de un respondedor OCSP de una CA, que no se puede tener): responde por HTTP
 * POST (application/ocsp-request) con respuestas firmadas con la clave y el certificado de una CA, dando por
 * revocados los números de serie de una lista. Se arranca desde una prueba o desde la línea de órdenes:
 *   java gva.ideas.servidor.RespondedorOCSP puerto almacen.p12 clave [serie_hex ...]
 */
package gva.ideas.servidor;

import gva.ideas.Utilidades;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.Req;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.UnknownStatus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RespondedorOCSP {
    private final int puerto;
    private final PrivateKey claveCA;
    private final X509Certificate certCA;
    private final Collection<BigInteger> revocados;
    private HttpServer servidor;

    /**
     * @param puerto puerto de escucha en 127.0.0.1 (0: uno libre)
     * @param revocados números de serie revocados; se consulta en cada petición
     */
    public RespondedorOCSP(int puerto, PrivateKey claveCA, X509Certificate certCA, Collection<BigInteger> revocados) {
        this.puerto = puerto;
        this.claveCA = claveCA;
        this.certCA = certCA;
        this.revocados = revocados;
    }

    public void iniciar() throws Exception {
        Utilidades.insertarProveedorBouncy();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) {
        try (InputStream is = intercambio.getRequestBody()) {
            byte[] respuesta = responder(is.readAllBytes());
            intercambio.getResponseHeaders().set("Content-Type", "application/ocsp-response");
            intercambio.sendResponseHeaders(200, respuesta.length);
            try (OutputStream os = intercambio.getResponseBody()) {
                os.write(respuesta);
            }
        } catch (Exception e) {
            intercambio.close();
        }
    }

    /** Respuesta firmada con el estado de cada certificado pedido, o MALFORMED_REQUEST. */
    byte[] responder(byte[] peticion) throws Exception {
        OCSPReq req;
        try {
            req = new OCSPReq(peticion);
        } catch (Exception e) {
            return new OCSPRespGenerator().generate(OCSPRespGenerator.MALFORMED_REQUEST, null).getEncoded();
        }
        BasicOCSPRespGenerator generador = new BasicOCSPRespGenerator(certCA.getPublicKey());
        Req[] pedidos = req.getRequestList();
        for (int i = 0; i < pedidos.length; i++) {
            CertificateID id = pedidos[i].getCertID();
            if (!id.matchesIssuer(certCA, "BC")) {
                generador.addResponse(id, new UnknownStatus());
            } else if (revocados.contains(id.getSerialNumber())) {
                generador.addResponse(id, new RevokedStatus(new Date(), CRLReason.unspecified));
            } else {
                generador.addResponse(id, null);
            }
        }
        return new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL,
                generador.generate("SHA256WITHRSA", claveCA, new X509Certificate[] { certCA }, new Date(), "BC"))
                .getEncoded();
    }

    /** puerto almacen.p12 clave [serie_hex ...]: la CA es la primera entrada con clave del PKCS#12. */
    public static void main(String[] args) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream is = new FileInputStream(args[1])) {
            ks.load(is, args[2].toCharArray());
        }
        String alias = null;
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String a = e.nextElement();
            if (ks.isKeyEntry(a) && alias == null) {
                alias = a;
            }
        }
        Set<BigInteger> revocados = new HashSet<BigInteger>();
        for (int i = 3; i < args.length; i++) {
            revocados.add(new BigInteger(args[i], 16));
        }
        RespondedorOCSP r = new RespondedorOCSP(Integer.parseInt(args[0]),
                (PrivateKey) ks.getKey(alias, args[2].toCharArray()), (X509Certificate) ks.getCertificate(alias), revocados);
        r.iniciar();
        System.out.println("Servidor OCSP escuchando en http://127.0.0.1:" + r.getPuerto() + "/");
    }
}
