/*
 * Pairs a certificate with a date, each stored as given, nulls included.
 */
package criptografia.utiles;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * @(#) CertYFecha.java 
 */
public class CertYFecha {
	/**
	 * Typed Certificate, so callers of getCertificado must cast it to reach X.509 methods.
	 */
	Certificate cert = null; /* Certificado */
	
	Date dFecha = null;     	/* Fecha asociada al certificado	*/
		

	public CertYFecha (X509Certificate _cert, Date _dFecha) {
		this.cert = _cert;
		this.dFecha = _dFecha;
	}	

	public Certificate getCertificado() {
		return cert;
	}

	public Date getFecha() {
		return dFecha;	
	}	
}
