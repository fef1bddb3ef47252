/*
 * Signs a file with the key behind the first certificate of a keystore and then verifies the
 * result, as a command-line walkthrough of FirmaCifraVerificacion. The store is set and opened,
 * then the algorithms are set and the signing engine is initialised. After that the alias is found
 * from the certificate's subject and the PKCS#7 with embedded content is built and verified. Last,
 * each signer's certificate and signing date is printed.
 */
package ejemplo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;

import criptografia.moduloCliente.FirmaCifraVerificacion;
import criptografia.utiles.CertYFecha;

/**
 * Firma un fichero con contenido (PKCS#7) con la clave de un PKCS#12 y verifica la firma.
 * Uso: Ejemplo almacen.p12 contraseña fichero
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		FirmaCifraVerificacion fcv = new FirmaCifraVerificacion();
		fcv.setAlmacen(args[0], args[1]);
		fcv.inicializarAlmacenes();
		fcv.setAlgoritmos("SHA256withRSA", "AES", 256);
		fcv.inicializarFirmaCifra();

		X509Certificate cert = fcv.almacen.getCertificados()[0];
		String alias = fcv.getAliasConDn(cert.getSubjectDN().toString());
		byte[] datos = Files.readAllBytes(Paths.get(args[2]));

		// The store password from the command line is also passed as the key password, so the key
		// entry must be protected with that same password.
		byte[] firmado = fcv.firmarConContenido(datos, new String[] { alias }, new String[] { args[1] });
		System.out.println("Firmado con '" + alias + "': " + firmado.length + " bytes PKCS#7");

		byte[] contenido = fcv.verificarConContenido(firmado);
		System.out.println("Contenido verificado: " + new String(contenido));
		CertYFecha[] firmantes = fcv.getCertYFecha();
		for (int i = 0; i < firmantes.length; i++) {
			System.out.println("Firmante: " + ((X509Certificate) firmantes[i].getCertificado()).getSubjectDN()
					+ ", fecha de firma: " + firmantes[i].getFecha());
		}
	}
}
