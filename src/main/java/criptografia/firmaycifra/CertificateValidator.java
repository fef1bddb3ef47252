package criptografia.firmaycifra;

import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.CRLDistributionPointsExtension;
import com.ibm.security.x509.DistributionPoint;
import com.ibm.security.x509.DistributionPointName;
import com.ibm.security.x509.Extension;
import com.ibm.security.x509.GeneralNamesException;

import criptografia.almacen.Almacen;
import criptografia.exception.CifraFirmaException;
import criptografia.utiles.FicheroConfiguracion;
import criptografia.utiles.ProxyProperties;
import criptografia.utiles.UtilFile;

import gva.ideas.Certificado;
import gva.ideas.OCSP;
import gva.ideas.Utilidades;
import gva.ideas.excepciones.ExcepcionOCSP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERConstructedSet;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * <p>Clase para verificacion de certificados usando listas de revocacion CRL o el protocolo OCSP</p>
 * 
 */

public class CertificateValidator {

	// Estados del certificado en caso de validacion via OCSP
	public static final int ESTADO_NO_ESTABLECIDO = -1;
	public static final int ESTADO_VALIDO = 0;
	public static final int ESTADO_REVOCADO = 1;
	public static final int ESTADO_DESCONOCIDO = 2;
	public static final int PETICION_MAL_CONSTRUIDA = 3;
	public static final int PETICION_INTENTAR_MAS_TARDE = 4;
	public static final int PETICION_SE_REQUIERE_FIRMA = 5;
	public static final int PETICION_NO_AUTORIZADA = 6;
	
	private String sEstadoOCSP = "";
	
	// Parámetros consulta OCSP
	/** Objeto Almacen donde se encuentran los certificados necesarios para la validación OCSP del certificado*/
	private Almacen almacenCas = null;
	/** 
	 * <p>URL del servicio LDAP</p>
	 * <p>Se lee desde el fichero de configuracion de la aplicacion</p>
	 * */
	private String urlLdap = null;
	/** 
	 * <p>Nombre de usuario para acceder al LDAP correspondiente</p>
	 * <p>Se lee desde el fichero de configuracion de la aplicacion</p>
	 * */
	private String usuario = null;
	/** 
	 * <p>Contraseña para acceder al LDAP correspondiente</p>
	 * <p>Se lee desde el fichero de configuración de la aplicacion</p>
	 * */
	private String password = null;
	/** 
	 * <p>&Iacute;ndica la direccion donde realizar la compropacion del estado del certificado, en caso de usar OCSP </p>*/
	private String urlOCSP = null;

	/*********************************************************************************************************/
	/**********************************************METODOS ****************************************************/
	/*********************************************************************************************************/

	/**
	 * M&eacute;todo constructor.
	 */
	public CertificateValidator(Almacen almacenCas) throws CifraFirmaException {

		FicheroConfiguracion.LeerIni();
		this.almacenCas = almacenCas;
	}

	/**
	 * M&eacute;todo que nos devuelve la ruta de acceso al fichero de la lista de revoccion
	 * 
	 * @param certificado Certificado del cual se consultar la lista de revocacion
	 * @return URL de la lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private String getURLListaRevocacionSGI(X509Certificate certificado) throws CifraFirmaException {

		String extensionValue = null;
		
		try {
			//Coger la extension del certificado
		 	byte[] extBytes = certificado.getExtensionValue("2.5.29.31");
			ByteArrayInputStream bais = new ByteArrayInputStream(extBytes);
			DERInputStream DERis = new DERInputStream(bais);
			bais = new ByteArrayInputStream(((ASN1OctetString)DERis.readObject()).getOctets());
			DERis = new DERInputStream(bais);
			Enumeration objects = ((ASN1Sequence)DERis.readObject()).getObjects();
			ASN1Sequence sequence = (ASN1Sequence)objects.nextElement();
			DERTaggedObject tagged = (DERTaggedObject)sequence.getObjectAt(0);
			Object objeto = tagged.getObject();
			while (objeto instanceof DERTaggedObject)
				objeto = ((DERTaggedObject)objeto).getObject();
			
			DEROctetString os = (DEROctetString)objeto;
			extensionValue = new String(os.getOctets());
			return extensionValue;
		}catch (IOException e) {
			String mensaje = "Error al obtener la url de la CRL de SGI. ";
            throw new CifraFirmaException(mensaje, e);
        }

	}

	/**
	 * M&eacute;todo que nos devuelve la ruta de acceso al directorio LDAP en el que se encuentra el fichero de la lista de revoccion
	 * 
	 * @param certificado Certificado del cual se consultar la lista de revocacion
	 * @return URL de la lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private String getURLListaRevocacionFNMT(X509Certificate certificado) throws CifraFirmaException {

		String commonName = null;
		String organizationalUnit = null;
		String organization = null;
		String country = null;
		String extensionValue = "";
		
		try {
			//Coger la extension del certificado
		 	byte[] extBytes = certificado.getExtensionValue("2.5.29.31");
			ByteArrayInputStream bais = new ByteArrayInputStream(extBytes);
			DERInputStream DERis = new DERInputStream(bais);
			// Coger el valor(contenido) de la extension
			bais = new ByteArrayInputStream(((ASN1OctetString)DERis.readObject()).getOctets());
			DERis = new DERInputStream(bais);
			Enumeration objects = ((ASN1Sequence)DERis.readObject()).getObjects();
				ASN1Sequence sequence = (ASN1Sequence)objects.nextElement();
				DERTaggedObject tagged = (DERTaggedObject)sequence.getObjectAt(0);
				Object objeto = tagged.getObject();
				while (objeto instanceof DERTaggedObject){
					objeto = ((DERTaggedObject)objeto).getObject();
				}
				sequence = (ASN1Sequence)objeto;
				//Tenemos una ASN1Sequence(contiene un ASN1Object). Tengo qu recorrerme el ASN1 Object y saco lo que necesito (CN, C, O, OU):
				
				int j=0;
				int k=0;
				for (int i=0; i< sequence.size(); i++){
					DERConstructedSet set = (DERConstructedSet) sequence.getObjectAt(i);
					for (j=0; j<set.size(); j++){
						k=0;
						ASN1Sequence sequenceN = (ASN1Sequence) set.getObjectAt(j);
						for (; k < sequenceN.size(); k++){
							Object obj = sequenceN.getObjectAt(k);
							if (obj instanceof DERObjectIdentifier){
								DERObjectIdentifier derOI = (DERObjectIdentifier) obj;
								k++;	
								if (derOI.getId().equals("2.5.4.3")){
									obj = sequenceN.getObjectAt(k);
									if (obj instanceof DERPrintableString){
										DERPrintableString derS = (DERPrintableString) obj;
										commonName = "CN=" + derS.getString();
									}
								}
								if (derOI.getId().equals("2.5.4.6")){
									obj = sequenceN.getObjectAt(k);
									if (obj instanceof DERPrintableString){
										DERPrintableString derS = (DERPrintableString) obj;
										country = "C=" + derS.getString();
									}
								}
								if (derOI.getId().equals("2.5.4.10")){
									obj = sequenceN.getObjectAt(k);
									if (obj instanceof DERPrintableString){
										DERPrintableString derS = (DERPrintableString) obj;
										organization = "O=" + derS.getString(); 
									}
								}
								if (derOI.getId().equals("2.5.4.11")){
									obj = sequenceN.getObjectAt(k);
									if (obj instanceof DERPrintableString){
										DERPrintableString derS = (DERPrintableString) obj;
										organizationalUnit = "OU=" + derS.getString(); 
									}
								}
							}
						}
					}
				}
				
				if (commonName != null){
					extensionValue = extensionValue + commonName + ", ";
				}
				if (organizationalUnit != null){
					extensionValue = extensionValue + organizationalUnit + ", ";
				}
				if (organization != null){
					extensionValue = extensionValue + organization + ", ";
				}
				if (country != null){
					extensionValue = extensionValue + country;
				}
				
			return extensionValue;
		}catch (IOException e) {
			String mensaje = "Error al obtener la url de la CRL de FNMT. ";
            throw new CifraFirmaException(mensaje, e);
        }

	}

	/**
	 * M&eacute;todo que nos devuelve la ruta de acceso al directorio LDAP en el que se encuentra el fichero de la lista de revoccion FNMT
	 * 
	 * @param certificado Certificado del cual se consultar la lista de revocacion
	 * @return URL de la lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private String getAccesoLDAPListaRevocacionFNMT(X509Certificate certificado) throws CifraFirmaException {

		return this.getURLListaRevocacionFNMT(certificado);

	}

	/**
	 * M&eacute;todo que nos devuelve la ruta de acceso al fichero de la lista de revoccion
	 * 
	 * @param certificado Certificado del cual se consultar la lista de revocacion
	 * @return URL de la lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private String getURLListaRevocacion(X509Certificate certificado) throws CifraFirmaException {

		String laURL = null;
		try {
			//Recupera la extencion de los certificados
			ObjectIdentifier oi = new ObjectIdentifier("2.5.29.31");
			Extension extension = new Extension(oi,false,certificado.getExtensionValue("2.5.29.31"));
			
			byte[] extByte = extension.getExtensionValue(); // Recupera los valor de la extension
			CRLDistributionPointsExtension crldp = new CRLDistributionPointsExtension(true , extByte  );
			
			// Recupera los distribution points
			DistributionPoint[] dps = crldp.getDistributionPoints();
			
			//obtencion del nombre
			DistributionPointName dpName = dps[0].getName();
			// Se esta suponiendo que todos son URL
			laURL = dpName.toString();
		} catch (IOException e) {
			String mensaje = "Error al obtener la url de la lista de revocacion.";
            throw new CifraFirmaException(mensaje, e);
		} catch (GeneralNamesException e) {
			String mensaje = "Error al obtener la url de la lista de revocacion.";
            throw new CifraFirmaException(mensaje, e);
		}

		return laURL;
	}

	/**
	 * M&eacute;todo que nos devuelve un objeto X509CRL con la lista de revocacion via HTTP
	 * 
	 * @param laURL Ruta de acceso al fichero de la lista de revoccion via HTTP
	 * @return Lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private X509CRL getListaRevocacionHttp(String laURL) throws CifraFirmaException {

		X509CRL lalistaCRL = null;
		InputStream is = null;
		
		try {

			// Leemos la lista de revocacion
			URL url = new URL(laURL);
			is = url.openStream();

			//Clase que se encarga de echarme una x509CRL que tiene isRevoked(x509Certificate)'
			Utilidades.insertarProveedorBouncy();
			CertificateFactory cfCrl = CertificateFactory.getInstance(
					"X.509", "BC");
			
			lalistaCRL = (X509CRL) cfCrl.generateCRL(is);
			
						
		} catch (MalformedURLException e) {
			String mensaje = "Error al obtener la lista de CRL por HTTP. " +
					"La url '" + laURL + "' para verificar el certificado es erronea";
            throw new CifraFirmaException(mensaje, e);
		} catch (IOException e) {
			String mensaje = "Error al obtener la lista de CRL por HTTP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (CertificateException e) {
			String mensaje = "Error al obtener la lista de CRL por HTTP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (NoSuchProviderException e) {
			String mensaje = "Error al obtener la lista de CRL por HTTP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (CRLException e) {
			String mensaje = "Error al obtener la lista de CRL por HTTP.";
            throw new CifraFirmaException(mensaje, e);
		} finally {
        	UtilFile.closeStream(is);
		}
		return lalistaCRL;
	}

	/**
	 * M&eacute;todo que nos devuelve un objeto X509CRL con la lista de revocacion via LDAP
	 * 
	 * @param datosAcceso Ruta de acceso al directorio LDAP en el que se encuentra el fichero de la lista de revoccion
	 * @return lista de revocacion
	 * @throws CifraFirmaException on error
	 */
	private X509CRL getListaRevocacionLdap(String datosAcceso) throws CifraFirmaException {

		X509CRL lalistaCRL = null;
		ByteArrayInputStream baisCrl = null;
		
		try {

			// Crea el contexto LDAP para el acceso al directorio
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, urlLdap);

			// Si han indicado usuario y password para el acceso se continua por aqui
			if (usuario.compareTo("") != 0 && password.compareTo("") != 0) {
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, usuario);
				env.put(Context.SECURITY_CREDENTIALS, password);
			}
			DirContext ctx = new InitialDirContext(env);

			// Descargar un atributo multivaluados, las tres entradas le darán el nombre.
			String[] attrIDs = { "certificateRevocationList;binary", "objectClass", "cn" };

			// Consultar al servicio LDAP con el nombre y los atributos.
			Attributes attrs = ctx.getAttributes(datosAcceso, attrIDs);

			byte[] crlByte = (byte[])attrs.get("certificateRevocationList;binary").get();
			
			baisCrl = new ByteArrayInputStream(crlByte);

			Utilidades.insertarProveedorBouncy();
			CertificateFactory cfCrl = CertificateFactory.getInstance("X.509", "BC");
			lalistaCRL = (X509CRL) cfCrl.generateCRL(baisCrl);

		} catch (CRLException e) {
			String mensaje = "Error al obtener la lista de CRL por LDAP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (NamingException e) {
			String mensaje = "Error al obtener la lista de CRL por LDAP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (CertificateException e) {
			String mensaje = "Error al obtener la lista de CRL por LDAP.";
            throw new CifraFirmaException(mensaje, e);
		} catch (NoSuchProviderException e) {
			String mensaje = "Error al obtener la lista de CRL por LDAP.";
            throw new CifraFirmaException(mensaje, e);
		} finally {
			UtilFile.closeStream(baisCrl);
		}
		return lalistaCRL;
	}
	
	/**
	 * M&eacute;todo que comprueba que la lista de revocacion la firma la CA del almacen de CAs y que esta vigente
	 * 
	 * @param lalistaCRL Lista de revocacion descargada
	 * @param dnCA DN de la CA emisora
	 * @throws CifraFirmaException si la firma no es de la CA o la lista esta caducada
	 */
	private void comprobarListaRevocacion(X509CRL lalistaCRL, String dnCA) throws CifraFirmaException {

		// Sin almacen de CAs (clase 1) no hay con que comprobarla
		if (almacenCas == null) {
			return;
		}
		try {
			lalistaCRL.verify(almacenCas.getCertificadoConDN(dnCA).getPublicKey());
		} catch (Exception e) {
			String mensaje = "Error, la lista de revocacion no esta firmada por la CA '" + dnCA + "'.";
            throw new CifraFirmaException(mensaje, e);
		}
		if (lalistaCRL.getNextUpdate() != null && lalistaCRL.getNextUpdate().before(new Date())) {
			String mensaje = "Error, la lista de revocacion de la CA '" + dnCA + "' esta caducada.";
            throw new CifraFirmaException(mensaje);
		}
	}

	/**
	 * M&eacute;todo que valida el estado del certificado via OCSP
	 * 
	 * @param certUsuario Certificado de usuario
	 * @param certCA Certificado del CA
	 * @return Estado del certificado de usuario
	 * @throws CifraFirmaException on error
	 */
	private int validacionOCSP(X509Certificate certUsuario, 
			X509Certificate certCA) throws CifraFirmaException {

		int estado = ESTADO_NO_ESTABLECIDO;

		sEstadoOCSP = "NO ESTABLECIDO";
		
		Certificado certificadoCA		= new Certificado(toBouncy(certCA));
		Certificado certificadoUsuario	= new Certificado(toBouncy(certUsuario));

		// Instanciamos la clase OCSP.
		OCSP ocsp = null;
		
		try{
			ocsp = new OCSP(certificadoUsuario, certificadoCA, urlOCSP);
		} catch (ExcepcionOCSP e){
			String mensaje = "Error, no se ha podido conetar con el host de OCSP.";
            throw new CifraFirmaException(mensaje, e);			
		}
		
		// Obtenemos el estado del certificado
		String estadoPeticion = ocsp.comprobarPeticion();
		String estadoCertificado = ocsp.comprobarCertificado();
		
		if (estadoPeticion.equals("CORRECTA")) {
			if (estadoCertificado.equals("NO SE HA PODIDO REALIZAR LA COMPROBACION")){
				sEstadoOCSP = "NO SE HA PODIDO REALIZAR LA COMPROBACION";
				estado = ESTADO_NO_ESTABLECIDO;
			} else if (estadoCertificado.equals("VALIDO")){
				sEstadoOCSP = "VALIDO";
				estado = ESTADO_VALIDO;
			} else if (estadoCertificado.equals("NO ESTABLECIDO")){
				sEstadoOCSP = "NO ESTABLECIDO";
				estado = ESTADO_NO_ESTABLECIDO;
			} else if (estadoCertificado.equals("REVOCADO")){
				sEstadoOCSP = "REVOCADO";
				estado = ESTADO_REVOCADO;
			} else if (estadoCertificado.equals("DESCONOCIDO")){
				sEstadoOCSP = "DESCONOCIDO";
				estado = ESTADO_DESCONOCIDO;
			} else {
				sEstadoOCSP = "DESCONOCIDO";
				estado = ESTADO_DESCONOCIDO;
			}
		} else if (estadoPeticion.equals("ESTADO DESCONOCIDO")) {
			sEstadoOCSP = "DESCONOCIDO";
			estado = ESTADO_NO_ESTABLECIDO;
		} else if (estadoPeticion.equals("CONFIRMACION DE PETICION RECIBIDA INCORRECTAMENTE")) {
			sEstadoOCSP = "CONFIRMACION DE PETICION RECIBIDA INCORRECTAMENTE";
			estado = PETICION_MAL_CONSTRUIDA;
		} else if (estadoPeticion.equals("INTENTELO MAS TARDE")) {
			sEstadoOCSP = "INTENTELO MAS TARDE";
			estado = PETICION_INTENTAR_MAS_TARDE;
		} else if (estadoPeticion.equals("SE DEBE FIRMAR LA PETICION")) {
			sEstadoOCSP = "SE DEBE FIRMAR LA PETICION";
			estado = PETICION_SE_REQUIERE_FIRMA;
		} else if (estadoPeticion.equals("NO AUTORIZADA")) {
			sEstadoOCSP = "NO AUTORIZADA";
			estado = PETICION_NO_AUTORIZADA;
		} else {
			sEstadoOCSP = "NO ESTABLECIDO";
			estado = ESTADO_NO_ESTABLECIDO;
		}

		return estado;
	}
	
	/**
	 * M&eacute;todo que implementa la politica de verificacion OCSP <p>
	 * Dependiendo del resultado de la validacion usando OCSP se devolvera true o false 
	 * indicando si el certificado es valido o no es valido</p>
	 * 
	 * @param estado Estado del certificado
	 * @return true o false segun este en estado válido o no
	 */
	private boolean politicaOCSP(int estado) {
		boolean valido = false;
		switch (estado){
		case ESTADO_VALIDO : 
			valido = true;
			break;
		case ESTADO_REVOCADO : 
			valido = false;
			break;
		case ESTADO_NO_ESTABLECIDO :
			valido = false;
			break;
		default :
			valido = false;
			break;
		}
		return valido;
	}
	
	/**
	 * M&eacute;todo que nos devuelve la descripcion del ultimo estado OCSP obtenido
	 *
	 * @return Cadena descriptiva del estado OCSP
	 */
	public String getDescEstadoOCSP(){
		return sEstadoOCSP;
	}
	
	/**
	 * M&eacute;todo que nos devuelve la url donde implementar la comprobacion OCSP
	 * 
	 * @param certUsuario Certificado usuario
	 * @return URL de OCSP
	 * @throws CifraFirmaException on error
	 */
	private String getURLOCSP(X509Certificate certUsuario) throws CifraFirmaException {

		String url = null;
		
		try {
			//Coger la extension del certificado
		 	byte[] extBytes = certUsuario.getExtensionValue("1.3.6.1.5.5.7.1.1");
			ByteArrayInputStream bais = new ByteArrayInputStream(extBytes);
			DERInputStream DERis = new DERInputStream(bais);
			bais = new ByteArrayInputStream(((ASN1OctetString)DERis.readObject()).getOctets());
			DERis = new DERInputStream(bais);
			Enumeration objects = ((ASN1Sequence)DERis.readObject()).getObjects();
			ASN1Sequence sequence = (ASN1Sequence)objects.nextElement();
			// La URL es la de la entrada de acceso por OCSP, no la de otras como la del emisor (caIssuers)
			while (!sequence.getObjectAt(0).equals(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1")) && objects.hasMoreElements())
				sequence = (ASN1Sequence)objects.nextElement();
			DERTaggedObject tagged = (DERTaggedObject)sequence.getObjectAt(1);
			DEROctetString octetString = (DEROctetString)tagged.getObject();
			url = new String(octetString.getOctets());
			return url;		
		} catch (IOException e){
			String mensaje = "Error al obtener la URL del OCSP del certificado.";
            throw new CifraFirmaException(mensaje, e);
		}
	}
	
	/**
	 * <P>M&eacute;todo que transforma un objeto X509Certificado en un objeto X509CertificadoObject de Bouncy Castle</P>
	 * @param original Certificado original
	 * @return Certificado descifrado en objeto X509CertificadoObject de Bouncy Castle
	 */

	private X509Certificate toBouncy(X509Certificate original)
			throws CifraFirmaException {
		
		ByteArrayInputStream bais = null;
		ASN1InputStream asn1is = null;
		X509Certificate certificadoBouncy = null;
		
		try {
			byte[] encoded = original.getEncoded();
			bais = new ByteArrayInputStream(encoded);
			asn1is = new ASN1InputStream(bais);
			ASN1Sequence sequence = ASN1Sequence.getInstance(asn1is.readObject());
			X509CertificateStructure cs = new X509CertificateStructure(sequence);
			certificadoBouncy = new X509CertificateObject(cs);
		} catch (Exception e) {
			String mensaje = "Error al tratar el certificado.";
			throw new CifraFirmaException(mensaje, e);
		}finally {
			UtilFile.closeStream(asn1is);
			UtilFile.closeStream(bais);
		}		
		return certificadoBouncy;
	}
	/**
	 * M&eacute;todo que nos indica si un certificado esta revocado o no.
	 * Averigua el tipo de servicio configurado para la CA emisora.
	 * 
	 * @param certificado Certificado de usuario
	 * @return true si el certificado esta revocado, false si no lo esta
	 * @throws CifraFirmaException on error
	 */
	public boolean certificadoRevocado(X509Certificate certificado) throws CifraFirmaException {

		X509CRL lalistaCRL = null;
		String laURL = null;
		boolean certificadoRevocado = true;
		
		//Obtenemos el dn de la CA
		String dnCA = certificado.getIssuerDN().toString();
		int iTipoServicio = -1;
		String sTipoServicio = FicheroConfiguracion.getValor(dnCA, "TIPO_SERVICIO");
		if (!sTipoServicio.equalsIgnoreCase("")){
			iTipoServicio = Integer.parseInt(sTipoServicio);
		} else {
			iTipoServicio = 1; // Si no se indica, OCSP por defecto
		}
		switch (iTipoServicio){
		//METODO DE ACCESO A LAS CRLs EN LDAP
		case 0 :
			urlLdap = FicheroConfiguracion.getValor(dnCA, "URL");
			usuario = FicheroConfiguracion.getValor(dnCA, "USUARIO");
			password = FicheroConfiguracion.getValor(dnCA, "PASSWORD"); 
			
			laURL = getAccesoLDAPListaRevocacionFNMT(certificado);
			lalistaCRL = getListaRevocacionLdap(laURL);
			comprobarListaRevocacion(lalistaCRL, dnCA);
			
			if (lalistaCRL.isRevoked(certificado)){				
				certificadoRevocado = true;				
			}else{				
				certificadoRevocado = false;				
			}			
			break;
		//METODO DE ACCESO A LAS CRLs EN HTTP
		case 2 :
			String sUrlHttp = FicheroConfiguracion.getValor(dnCA, "URL");			
			
			String sHostProxy = FicheroConfiguracion.getValor(dnCA, "PROXY_DIRECCION");
			String sPuertoProxy = FicheroConfiguracion.getValor(dnCA, "PROXY_PUERTO");				
			
			if (!sHostProxy.equals("") && !sPuertoProxy.equals("")){
				ProxyProperties.putPropiedadesProxy(sHostProxy, sPuertoProxy);
			}
			
			lalistaCRL = getListaRevocacionHttp(sUrlHttp);
			comprobarListaRevocacion(lalistaCRL, dnCA);
			
			if (lalistaCRL.isRevoked(certificado)){
				certificadoRevocado = true;								
			}else{
				certificadoRevocado = false;
			}			
			
			if (sHostProxy != null && sPuertoProxy != null){
				ProxyProperties.removePropiedadesProxy();
			}			
			break;
		//METODO DE ACCESO A LAS CRLs POR OCSP
		case 1 :
			urlOCSP = getURLOCSP(certificado);			
			
			sHostProxy = FicheroConfiguracion.getValor(dnCA, "PROXY_DIRECCION");
			sPuertoProxy = FicheroConfiguracion.getValor(dnCA, "PROXY_PUERTO");				
			
			if (!sHostProxy.equals("") && !sPuertoProxy.equals("")){
				ProxyProperties.putPropiedadesProxy(sHostProxy, sPuertoProxy);
			}
			
			X509Certificate oCertificadoCA = almacenCas.getCertificadoConDN(certificado.getIssuerDN().toString());
			int iResOCSP = validacionOCSP(certificado,oCertificadoCA);
			
			if (iResOCSP == ESTADO_VALIDO){
				certificadoRevocado = false; 
			} else if (iResOCSP == ESTADO_REVOCADO){
				certificadoRevocado = true;
			} else {
				throw new CifraFirmaException(getDescEstadoOCSP());
			}
			if (sHostProxy != null && sPuertoProxy != null){
				ProxyProperties.removePropiedadesProxy();
			}			
			break;
		default :
			String mensaje = "Método de acceso a las CRLs incorrecto";
            throw new CifraFirmaException(mensaje);								
		}
			
		
		return certificadoRevocado;
		
	}
}
