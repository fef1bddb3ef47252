/*
 * Builds RSA key pairs, X.509 certificates and keystores for the tests at run time. A certificate
 * is made in two steps: generador fills a generator with subject, issuer, serial, validity, key
 * and usage, and the test may add extensions before emitir signs it. emitir signs with the
 * issuer's key, or with the subject's own key when there is no issuer. ca and usuario chain these
 * two steps, and almacen writes the resulting entities to a keystore file. Serial numbers come
 * from one shared counter, so within a JVM run every certificate gets a distinct serial.
 */
package criptografia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Ayudas de las pruebas: claves, certificados y almacenes hechos en tiempo de ejecución.
 */
public final class Pruebas {

	/**
	 * KeyUsage bit masks that tests pass as uso; FIRMA_Y_CIFRA adds the two encipherment bits to
	 * the signing bits.
	 */
	public static final int FIRMA = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
	public static final int FIRMA_Y_CIFRA = FIRMA | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
	/**
	 * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000. The 24L makes it a long, so products
	 * such as 365 * DIA are computed in long arithmetic.
	 */
	public static final long DIA = 24L * 3600 * 1000;
	/**
	 * Seeded with the current time and advanced with incrementAndGet, so concurrent callers never
	 * receive the same value.
	 */
	private static final AtomicLong SERIE = new AtomicLong(System.currentTimeMillis());

	static {
		// Registers the BC provider only when it is absent, because emitir asks for the provider
		// "BC" by name.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private Pruebas() {
	}

	/** Una clave y su certificado. */
	public static final class Entidad {
		public final KeyPair claves;
		public final X509Certificate cert;

		public Entidad(KeyPair claves, X509Certificate cert) {
			this.claves = claves;
			this.cert = cert;
		}

		public PrivateKey privada() {
			return claves.getPrivate();
		}
	}

	public static KeyPair claves(String algoritmo) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(algoritmo);
		// Every key pair is 1024 bits, whatever the algorithm name.
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/**
	 * Un generador ya rellenado (sujeto, emisor, serie, fechas, clave y uso) al que la prueba puede
	 * añadir extensiones antes de {@link #emitir}. Sin emisor el certificado es autofirmado y de CA.
	 */
	public static X509V3CertificateGenerator generador(String sujeto, KeyPair claves, Entidad emisor, int uso,
			Date desde, Date hasta) {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(SERIE.incrementAndGet()));
		g.setSubjectDN(new X500Principal(sujeto));
		// With no issuer the subject's own name is also the issuer name, which makes a self-signed
		// certificate.
		g.setIssuerDN(emisor == null ? new X500Principal(sujeto) : emisor.cert.getSubjectX500Principal());
		g.setNotBefore(desde);
		g.setNotAfter(hasta);
		g.setPublicKey(claves.getPublic());
		g.setSignatureAlgorithm("SHA256withRSA");
		// A root always gets critical CA basic constraints and keyCertSign|cRLSign usage, and uso
		// is ignored. For a user, uso 0 means no KeyUsage extension at all.
		if (emisor == null) {
			g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else if (uso != 0) {
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(uso));
		}
		return g;
	}

	public static X509V3CertificateGenerator generador(String sujeto, KeyPair claves, Entidad emisor, int uso) {
		Date ahora = new Date();
		// Valid from one day before now until 365 days after now, so a check made right after
		// issuing finds the certificate in force.
		return generador(sujeto, claves, emisor, uso, new Date(ahora.getTime() - DIA), new Date(ahora.getTime() + 365 * DIA));
	}

	public static Entidad emitir(X509V3CertificateGenerator g, KeyPair claves, Entidad emisor) throws Exception {
		// A root (emisor null) is signed with its own private key, and any other certificate is
		// signed with the issuer's key.
		PrivateKey firma = emisor == null ? claves.getPrivate() : emisor.privada();
		return new Entidad(claves, g.generate(firma, "BC"));
	}

	public static Entidad ca(String dn) throws Exception {
		KeyPair kp = claves("RSA");
		return emitir(generador(dn, kp, null, 0), kp, null);
	}

	public static Entidad usuario(String dn, Entidad ca, int uso) throws Exception {
		KeyPair kp = claves("RSA");
		return emitir(generador(dn, kp, ca, uso), kp, ca);
	}

	/**
	 * Escribe un almacén (tipo "PKCS12" o "JKS") con una entrada de clave por usuario (alias "usuarioN",
	 * cadena usuario + CA) y una entrada de confianza por CA (alias "caN").
	 */
	public static File almacen(File fichero, String tipo, String clave, Entidad[] usuarios, Entidad... cas)
			throws Exception {
		KeyStore ks = KeyStore.getInstance(tipo);
		// Loading with null stream and password creates an empty store of the given type.
		ks.load(null, null);
		for (int i = 0; i < usuarios.length; i++) {
			// Each chain holds the user certificate and only the first CA. Any other CAs go into
			// the store only as trusted certificate entries, and with no CA the chain has one
			// element.
			Certificate[] cadena = cas.length > 0 ? new Certificate[] { usuarios[i].cert, cas[0].cert }
					: new Certificate[] { usuarios[i].cert };
			// Key entries use the same password as the store itself.
			ks.setKeyEntry("usuario" + i, usuarios[i].privada(), clave.toCharArray(), cadena);
		}
		for (int i = 0; i < cas.length; i++) {
			ks.setCertificateEntry("ca" + i, cas[i].cert);
		}
		try (OutputStream os = new FileOutputStream(fichero)) {
			ks.store(os, clave.toCharArray());
		}
		return fichero;
	}
}
