package criptografia.almacen;

import criptografia.exception.CifraFirmaException;
import criptografia.exception.NotSupportedException;
import criptografia.utiles.AliasYDN;
import criptografia.utiles.Log;
import criptografia.utiles.UtilFile;

import gva.ideas.Utilidades;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import se.assembla.jce.provider.ms.MSProvider;

/**
 * Almac&eacute;n de certificados y claves. Permite
 * obtener los certificados que est&aacute;n en el almac&eacute;n, con sus
 * correspondientes claves y las ra&iacute;ces de las autoridades de
 * certificaci&oacute;n.
 * 
 */
public class Almacen {

	// Tipos de Almacen de certificados
	/** Identifica el tipo de almac&eacute;n. */
	public static final int ALMACEN_SUN_IBM = 1;

	/** Identifica el tipo de almac&eacute;n. */
	public static final int ALMACEN_CSP = 2;

	/** Identifica el tipo de almac&eacute;n. */
	public static final int ALMACEN_ENTRUST_EPF = 3;

	/** Identifica el tipo de almac&eacute;n. */
	public static final int ALMACEN_ENTRUST_TARJETA = 4;

	/** Identifica el tipo de almac&eacute;n. */
	public static final int ALMACEN_TARJETA = 5;

	// Tipo de Almacen de certificados
	int tipoAlmacen = 0;

	// Keystore con la informacion del almacen
	private KeyStore ks = null;
	
	/** Determina si se comprobar&aacute; el prop&oacute;sito de uso. */
	private boolean comprobarPropositoUso = false;

	/**
	 * tipoKS holds one of the KS_* values and is separate from tipoAlmacen. addCertificate uses it
	 * to decide whether to build an alias.
	 */
	private int tipoKS = 0;
	
	public static final int KS_JKS = 1;
	
	public static final int KS_PKCS12 = 2;
	
	public static final int KS_IE = 3;

	/**
	 * Crea un almac&eacute;n de certificados y claves. Para ello recibe el fichero
	 * que contiene el almac&eacute;n y la contrase&ntilde;a necesaria para acceder al mismo.
	 *
	 * @param pathAlmacenCAs path del fichero con los almacenes
	 * @param pwdAlmacenCAs 	contrase&ntilde;a para acceder al almac&eacute;n
	 * @throws CifraFirmaException
	 */
	public Almacen(String pathAlmacenCAs, String pwdAlmacenCAs) throws CifraFirmaException {

		// This constructor always opens a file-based store, and comprobarPropositoUso keeps its
		// default of false.
		tipoAlmacen = ALMACEN_SUN_IBM;

		AlmacenSUN_IBM almsunibm = new AlmacenSUN_IBM();
		ks = almsunibm.getKeyStore( pathAlmacenCAs, pwdAlmacenCAs );
		tipoKS = almsunibm.getTipoKS();

	}

	/**
	 * Constructor de la clase Almacen. El constructor se encarga de inicializar
	 * las variables privadas de la clase y de invocar a los m&eacute;todos apropiados
	 * para cada caso.
	 * 
	 * <p>
	 * Debe invocarse a este constructor cuando se utiliza KeyStore como tipo de
	 * almac&eacute;n.
	 * </p>
	 * 
	 * <p>
	 * A la hora de tomar ciertas desiciones este constructor utiliza la versi&oacute;n
	 * de la jre comprobando si es igual o superior a la 1.4
	 * </p>
	 * 
	 * @param comprobarPropositoUso		(
	 *            <code>true<code>si se quiere comprobar la valided de las claves para el
	 *            prop&oacute;sito de uso especificado,
	 *            <code>false<code>en caso contrario
	 * @param certificadoIE
	 *            <code>true</code> si los certificados van a ser obtenidos
	 *            de Internet Explorer, de lo contrario será <code>false</code>
	 * @throws NotSupportedException
	 *             si se pide utilizar certificados de IE y la versi&oacute;n de
	 *             la JRE es inferior a la 1.4
	 * @throws CifraFirmaException
	 *             si no es posible inicializar el almac&eacute;n.
	 */
	public Almacen(boolean comprobarPropositoUso,
			boolean certificadoIE, boolean certificadoTarjeta)
		throws NotSupportedException, CifraFirmaException {
		
		// The version is the leading number of java.vm.version with at most one minor part, e.g.
		// "1.4.2_05" gives 1.4f and "17+35" gives 17f.
		float version = Float.parseFloat(System
				.getProperty("java.vm.version").replaceFirst("^(\\d+(\\.\\d+)?).*", "$1"));
		
		this.comprobarPropositoUso = comprobarPropositoUso;
		if(certificadoIE) {
			this.tipoAlmacen = ALMACEN_CSP;
			if(version >= 1.4f) {
				try {
					// instalar proveedor
					if (Security.getProvider( "assembla" ) == null)
						Security.insertProviderAt( new MSProvider(), 1 );
					// inicializar keystore
					ks = KeyStore.getInstance("msks", "assembla");
					tipoKS = KS_IE;
					// A KeyStore must be loaded before any other call on it. With null arguments
					// the store is initialised from the provider's own source, not from a file.
					ks.load(null, null);
				}

				catch (Exception e) {
					// Any failure while installing the provider, creating the store or loading it
					// is reported as the same CifraFirmaException, with the cause attached.
					String mensaje = "Error al obtener los certificados del almacen del navegador.";
					throw new CifraFirmaException(mensaje, e );
				}
			} else {
				throw new NotSupportedException(
						"El uso de certificados provenientes de Internet " +
						"Explorer no esta soportado en la version del API " +
						"Firma y Cifra para la JRE inferiores a la 1.4");
			}
		} else {
			// Without IE the store comes from AlmacenSUN_IBM with no path and no password, and
			// tipoKS is whatever that object reports.
			this.tipoAlmacen = ALMACEN_SUN_IBM;

			AlmacenSUN_IBM almsunibm = new AlmacenSUN_IBM();
			ks = almsunibm.getKeyStore( null, null );
			tipoKS = almsunibm.getTipoKS();
			
		}
	}

	/**
	 * Constructor de la clase Almacen. El constructor se encarga de inicializar
	 * las variables privadas de la clase y de invocar a los m&eacute;todos apropiados
	 * para cada caso.
	 * 
	 * <p>
	 * Debe invocarse a este constructor cuando se utiliza KeyStore como tipo de
	 * almac&eacute;n.
	 * </p>
	 * 
	 * <p>
	 * A la hora de tomar ciertas desiciones este constructor utiliza la versi&oacute;n
	 * de la jre comprobando si es igual o superior a la 1.4
	 * </p>
	 * 
	 * @param comprobarPropositoUso		(
	 *            <code>true<code>si se quiere comprobar la valided de las claves para el
	 *            prop&oacute;sito de uso especificado,
	 *            <code>false<code>en caso contrario
	 * @param certificadoIE
	 *            <code>true</code> si los certificados van a ser obtenidos
	 *            de Internet Explorer, de lo contrario será <code>false</code>
	 * @param pathAlmacen
	 *            la ruta del almac&eacute;n de certificados
	 * @param pwdAlmacen
	 *            la contrase&ntilde;a para acceder al almac&eacute;n
	 * @throws NotSupportedException
	 *             si se pide utilizar certificados de IE y la versi&oacute;n de
	 *             la JRE es inferior a la 1.4
	 * @throws CifraFirmaException
	 *             si no es posible inicializar el almac&eacute;n.
	 */
	public Almacen(String pathAlmacen, String pwdAlmacen,
			boolean comprobarPropositoUso, 
			boolean certificadoIE, boolean certificadoTarjeta)
					throws NotSupportedException, CifraFirmaException {

		float version = Float.parseFloat(System
				.getProperty("java.vm.version").replaceFirst("^(\\d+(\\.\\d+)?).*", "$1"));

		this.comprobarPropositoUso = comprobarPropositoUso;
		if(certificadoIE) {
			this.tipoAlmacen = ALMACEN_CSP;
			if(version >= 1.4f) {
				try {
					// instalar proveedor
					if (Security.getProvider( "assembla" ) == null)
						Security.insertProviderAt( new MSProvider(), 1 );
					// inicializar keystore
					ks = KeyStore.getInstance("msks", "assembla");
					tipoKS = KS_IE;
					// The store must be loaded before use; null arguments mean no file and no
					// password.
					ks.load(null, null);
				}

				catch (Exception e) {
					String mensaje = "Error al obtener los certificados del almacen del navegador.";
					throw new CifraFirmaException(mensaje, e );
				}
			} else {
				throw new NotSupportedException(
						"El uso de certificados provenientes de Internet " +
						"Explorer no esta soportado en la version del API " +
						"Firma y Cifra para la JRE inferiores a la 1.4");
			}
		} else {
			// Without IE the store is opened from the given path and password; tipoKS comes from
			// AlmacenSUN_IBM.
			this.tipoAlmacen = ALMACEN_SUN_IBM;

			AlmacenSUN_IBM almsunibm = new AlmacenSUN_IBM();
			ks = almsunibm.getKeyStore( pathAlmacen, pwdAlmacen );
			tipoKS = almsunibm.getTipoKS();	
		}
	}

	/**
	 * Introduce el certificado en el almac&eacute;n y devuelve el alias que se
	 * le asigna en el almac&eacute;n.
	 *
	 * @param certificado
	 *            el certificado que ser&aacute; introducido en el almac&eacute;n
	 * @throws CifraFirmaException
	 *             si ocurre algun error al introducir el certificado
	 * @return el alias del certificado
	 */
	public String addCertificate(X509Certificate certificado)
			throws CifraFirmaException {
		try {
			String sAlias = null;
            // For the IE store sAlias stays null and the store chooses the alias itself. For other
            // stores the alias is built from the issuer and the serial.
            if (tipoKS != KS_IE) {
                String dn = certificado.getIssuerDN().getName();
                while (dn.indexOf(",") != -1)
                    dn = dn.replace(',', ';');
               // Commas in the issuer DN were turned into semicolons, so the only comma left in
               // the alias separates the DN from the serial. Issuer "CN=A,O=B" with serial 255
               // gives "CN=A;O=B,FF". intValue() keeps only the low 32 bits of the serial before
               // it is written as hex.
               sAlias = dn + "," + Integer.toHexString( certificado.getSerialNumber().intValue() ).toUpperCase() ;
            }
			ks.setCertificateEntry(sAlias, certificado);

			// The alias is read back from the store rather than returning sAlias, because the IE
			// store assigns its own alias. It also covers a store that already held the same
			// certificate under another alias.
			sAlias = ks.getCertificateAlias(certificado);
			Log.escribirMensaje("Certificado añadido con alias=" + sAlias, Log.INFO);
			
			return sAlias;

		} catch (Exception e) {
			throw new CifraFirmaException(
					"Error al añadir el certificado con DN='"
							+ certificado.getSubjectDN() + "' al almacen. ", e);
		}
	}

	/**
	 * Introduce la clave en el almac&eacute;n.
	 *
	 * @param pathKey es el path donde se encuentra el almacen de claves privadas
	 * @param passKey
	 *            la passsword del almac&eacute;n
	 * @throws CifraFirmaException
	 *             si ocurre algun error al introducir la clave
	 * @return el alias de la clave
	 */
	public String addKey(String pathKey, String passKey) throws CifraFirmaException {
		PrivateKey key=null;
		String sAlias=null;
		KeyStore ksPrivate=null;
		try {
			// This exception is not caught by the catch blocks below, so it propagates unchanged.
			// The file is never opened when the password is null.
			if(passKey==null) throw new CifraFirmaException("La password está vacia.");
			AlmacenSUN_IBM al=new AlmacenSUN_IBM();
			ksPrivate=al.getKeyStore(pathKey, passKey);

            Enumeration en=ksPrivate.aliases();
            // The loop stops at the first alias whose entry yields a key with the store password.
            // Certificate-only entries return null from getKey, so they are skipped. This assumes
            // the key password equals the store password.
            while(en.hasMoreElements() && key==null) {
            	sAlias=(String)en.nextElement(); 
            	key=(PrivateKey)ksPrivate.getKey(sAlias, passKey.toCharArray());
            }
			Log.escribirMensaje("\t Almacen::addKey::Clave privada: "+sAlias, Log.INFO);

		} catch (KeyStoreException e) {
			String mensaje = "Error al añadir el certificado completo al almacen." +
				" No se puede acceder al almacen de certificados.";
			throw new CifraFirmaException(mensaje, e);
		} catch (NoSuchAlgorithmException e) {
			String mensaje = "Error al añadir el certificado completo al almacen." +
				" Algoritmo no permitido.";
			throw new CifraFirmaException(mensaje, e);
		} catch (UnrecoverableKeyException e) {
			String mensaje = "Error al añadir el certificado completo al almacen." +
				" La clave privada no se puede recuperar.";
			throw new CifraFirmaException(mensaje, e);
		}
		// A null key here means the source file held no entry with a private key recoverable with
		// passKey.
		if(key==null)
			throw new CifraFirmaException("No existe un certificado completo en el almacen indicado.");
		try {
			Certificate[] c = ksPrivate.getCertificateChain(sAlias);
	
			// The key is stored under the same alias, password and chain it had in the source
			// file. An existing entry with that alias in this store is replaced.
			ks.setKeyEntry(sAlias, key, passKey.toCharArray(), c);
			Log.escribirMensaje("Key añadida con alias=" + sAlias, Log.INFO);
			
			return sAlias;
		} catch(KeyStoreException e) {
			String mensaje = "Error al añadir el certificado completo al almacen.";
			throw new CifraFirmaException(mensaje, e);
		}
	}

	/**
     * Metodo utilizado para validar la fecha de vencimiento de un certificado y
     * la fecha de vencimiento de la clave firma.
     * 
     * @param cert
     * @throws CifraFirmaException
     */
    public void ComprobarFechasCertificado(X509Certificate cert)
            throws CifraFirmaException {
        int pos = 0;
        try {
            // The aliases() result is discarded. The call still throws KeyStoreException if the
            // store was never loaded.
            ks.aliases();
            // With an empty store neither date is checked and the method returns without error.
            if (ks.size() != 0) {
                long fechaActual = System.currentTimeMillis();
                long fechaExpiracion = cert.getNotAfter().getTime();
                // Only the end of validity is checked, against the local clock in milliseconds.
                if (fechaActual > fechaExpiracion)
                    throw new CifraFirmaException("Ha expirado el certificado. Renueve el certificado.");
                // Se comprueba la fecha de expiración de la clave de firma.
                byte[] b = cert.getExtensionValue("2.5.29.16");// OID extensión
                if (b != null) {
                    String fecha = new String(b);
                    pos = fecha.lastIndexOf('Z');
                    GregorianCalendar d = new GregorianCalendar(Integer
                            .parseInt(fecha.substring(pos - 14, pos - 10)),
                            Integer.parseInt(fecha.substring(pos - 10, pos - 8)) - 1,
                            Integer.parseInt(fecha.substring(pos - 8, pos - 6)),
                            Integer.parseInt(fecha.substring(pos - 6, pos - 4)),
                            Integer.parseInt(fecha.substring(pos - 4, pos - 2)));
                    long fechaExpiracionClaveFirma = d.getTime().getTime();
                    if (fechaActual > fechaExpiracionClaveFirma)
                        throw new CifraFirmaException(
                                        "Ha expirado la clave de firma. Renueve el certificado.");
                }

            }
        } catch (KeyStoreException e) {
            String mensaje = "Error al Comprobar las fechas del certificado con DN='"
                    + cert.getSubjectDN() + "'. ";
            throw new CifraFirmaException(mensaje, e);
        }
    }

    /**
	 * Muestra una lista de los proveedores de seguridad de las API de Java.
	 */
	public static void listarProveedores() {

		Provider[] p = Security.getProviders();
		for (int i = 0; i < p.length; i++){
			Log.escribirMensaje("\tProveedor de seguridad " + i + ": " + p[i].toString(), Log.DEBUG);
		}
	}

	/**
	 * Obtiene la clave privada del certificado con alias 'alias'.
	 *
	 * @param alias
	 *            el alias del certificado del cual se "obtendr&aacute;" la
	 *            clave privada
	 * @param password es la password de la clave privada
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener la clave privada
	 * @return la clave privada del certificado con alias 'alias'
	 */
	public PrivateKey getClavePrivada(String alias, String password) 
		throws CifraFirmaException {
		PrivateKey key = null;

		try {
			ks.aliases();
			// A null password is accepted only for a store whose type is PKCS11 and for the Windows
			// (IE) store. Any other store type rejects it before getKey is called.
			if(password == null && !ks.getType().equalsIgnoreCase ("PKCS11") && !esDeTipoIE()) {
				throw new CifraFirmaException("La password está vacia");
			}	

			Log.escribirMensaje("\t Almacen::getClavePrivada::Clave privada: " + alias, Log.DEBUG);

			// getKey returns null when the alias does not exist or holds no key, so the caller may
			// receive null.
			if (password == null)
				key = (PrivateKey) ks.getKey(alias, null);
			else
				key = (PrivateKey) ks.getKey(alias, password.toCharArray());

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener la clave privada del certificado con alias '"
					+ alias
					+ "'. Problemas con el almecen de certificados.";
			throw new CifraFirmaException(mensaje, e);
		} catch (NoSuchAlgorithmException e) {
			String mensaje = "Error al obtener la clave privada del certificado con alias '"
					+ alias + "'. Algoritmo no permitido.";
			throw new CifraFirmaException(mensaje, e);
		} catch (UnrecoverableKeyException e) {
			String mensaje = "Error al obtener la clave privada del certificado con alias '"
					+ alias + "'. Certificado no recuperable del almacen.";
			throw new CifraFirmaException(mensaje, e);
		}

		return key;
	}

	/**
	 * Obtiene el certificado con alias 'alias' si lo hubiere, sino <code>null</code>.
	 *
	 * @param alias
	 *            el alias del certificado a obtener
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener el certificado
	 * @return X509Certificate el certificado con alias 'alias' del almac&eacute;n
	 */
	public X509Certificate getCertificado(String alias) throws CifraFirmaException {
		// A null or empty alias returns null without touching the store.
		if (alias != null && !alias.equalsIgnoreCase("")) {
		X509Certificate certificado = null;
		try {

				certificado = (X509Certificate) ks.getCertificate(alias);

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener el certificado con alias '"
					+ alias + "'. ";
			throw new CifraFirmaException(mensaje, e);
		}
		return certificado;
		} else {
			return null;
		}		
	}

	/**
	 * Obtiene todos los certificados que existen en el almac&eacute;n y
	 * tienen su correspondiente clave privada.
	 *
	 * @throws CifraFirmaException
	 *            si ocurre algun error al obtener los certificados
	 * @return un array de X509Certificate que corresponde con todos los
	 *         certificados que existen en el almac&eacute;n y tienen su
	 *         correspondiente clave privada
	 */
	public X509Certificate[] getCertificados() throws CifraFirmaException {

		X509Certificate[] arrayCert = null;

		try {
			int i = 0;
			Vector vCertificados = new Vector();
			Enumeration alias = ks.aliases();
			String siguienteEntrada = null;
			while (alias.hasMoreElements()) {
				siguienteEntrada = (String) alias.nextElement();
				// Only key entries are kept. For a key entry getCertificate returns the first
				// certificate of its chain.
				if (ks.isKeyEntry(siguienteEntrada)) {
					vCertificados.add((X509Certificate) ks
							.getCertificate(siguienteEntrada));
					i++;
				}
			}

			// i counts the added certificates, so the array matches the Vector's size and copyInto
			// fills it completely.
			arrayCert = new X509Certificate[i];
			vCertificados.copyInto(arrayCert);

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener los certificados con clave privada del almacen. ";
			throw new CifraFirmaException(mensaje, e);
		}

		return arrayCert;
	}

	/**
	 * Obtiene todos los certificados.
	 *
	 * @throws CifraFirmaException
	 *            si ocurre algun error al obtener todos los certificados
	 * @return un array de X509Certificate que corresponde con todos los
	 *         certificados
	 */
	public X509Certificate[] getTodosLosCertificados() throws CifraFirmaException {
		X509Certificate[] arrayCert = null;

		try {
			int i = 0;
			Vector vCertificados = new Vector();
			Enumeration alias = ks.aliases();
			String siguienteEntrada = null;
			while (alias.hasMoreElements()) {
				siguienteEntrada = (String) alias.nextElement();
				// Every alias is included. getCertificate returns null for an entry that holds no
				// certificate, so the array may contain nulls.
				vCertificados.add((X509Certificate) ks
							.getCertificate(siguienteEntrada));
				i++;
			}

			arrayCert = new X509Certificate[i];
			vCertificados.copyInto(arrayCert);

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener todos los certificados del almacen.";
			throw new CifraFirmaException(mensaje, e);
		}

		return arrayCert;
	}

	/**
	 * Obtiene los certificados de las ACs existentes)
	 *
	 * @throws CifraFirmaException
	 *            si ocurre algun error al obtener los certificados de las
	 *             ACs existentes
	 * @return un array de X509Certificate que corresponde con todos los
	 *         certificados de las ACs
	 */
	public X509Certificate[] getCertificadosCA() throws CifraFirmaException {
		X509Certificate[] arrayCert = null;

		try {
			int i = 0;
			Enumeration alias = ks.aliases();
			Vector vCertificadosCA = new Vector();
			String siguienteEntrada = null;
			while (alias.hasMoreElements()) {
				siguienteEntrada = (String) alias.nextElement();
				// Only entries that hold a certificate without a private key are collected.
				if (ks.isCertificateEntry(siguienteEntrada)) {
					vCertificadosCA.add((X509Certificate) ks
							.getCertificate(siguienteEntrada));
					i++;
				}
			}

			arrayCert = new X509Certificate[i];
			vCertificadosCA.copyInto(arrayCert);

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener los certificados correspondientes a CA's. ";
			throw new CifraFirmaException(mensaje, e);
		}
		return arrayCert;
	}

	/**
	 * Obtiene la jerarquia de certificados del certificado con alias Alias. No
	 * se hace ninguna comprobacion de que Alias haga referencia a un
	 * certificado de usuario.
	 *
	 * @param Alias
	 *            el alias del certificado del cual se "obtendr&aacute;" la
	 *            jerarqu&iacute;a de certificados
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener la jerarqu&iacute;a de
	 *             certificados
	 * @return un array de X509Certificate con la jerarqu&iacute;a de
	 *         certificados del certificado con alias Alias
	 */
	public X509Certificate[] getJerarquiaDeCertificados(String Alias)
			throws CifraFirmaException {
		try {
			// Alias must name a key entry. For any other alias getCertificateChain returns null
			// and c.length cannot be evaluated.
			Certificate[] c = ks.getCertificateChain(Alias);

			// Convertir los certificados de la cadena a X509Certificate.
			X509Certificate[] cx509 = new X509Certificate[c.length];
			for(int i=0; i < c.length; i++)
				cx509[i] = (X509Certificate) c[i];
			return cx509;

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener la jerarquia de certificados del alias '"
					+ Alias + "'. ";
			throw new CifraFirmaException(mensaje, e);
		}
	}

	/**
	 * Obtiene el alias del certificado
	 * <code>Certificado<code> si hay sino <code>null</code>.
	 *
	 * @param Certificado
	 *            el certificado del cual se quiere el alias
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener el alias
	 * @return String con el alias del certificado
	 *         <code>Certificado<code> si hay sino <code>null</code>
	 */
	public String getAlias(X509Certificate Certificado)
			throws CifraFirmaException {
		String sAlias=null;
		boolean encontrado=false;
		try {
			Enumeration enu = ks.aliases();
			// The search stops at the first alias whose certificate is equal to the given one;
			// Certificate.equals compares the encoded forms. Every entry must hold a certificate,
			// because cert is dereferenced.
			while (enu.hasMoreElements() && !encontrado) {
				String sAl=(String)enu.nextElement();
				X509Certificate cert=(X509Certificate)ks.getCertificate(sAl);
				if (cert.equals(Certificado)) {
					sAlias=sAl;
					encontrado=true;
				}
			}
		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener el alias del certificado indicado.";
			throw new CifraFirmaException(mensaje, e);
		}
		return sAlias;
	}

	/**
	 * Obtiene el certificado con dn 'dn', si lo hubiere, sino <code>null</code>.
	 *
	 * @param dn
	 *            el DN del certificado a obtener
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener el certificado
	 * @return el certificado con DN 'dn' del almac&eacute;n, si lo hubiere,
	 *         sino <code>null</code>
	 */
	public X509Certificate getCertificadoConDN(String dn)
			throws CifraFirmaException {
		try {
			Enumeration Alias = ks.aliases();
			X509Certificate cert = null;
			while (Alias.hasMoreElements()) {
				cert = (X509Certificate) ks.getCertificate((String) Alias.nextElement());
				Log.escribirMensaje("Almacen::getCertificadoConDn::" + cert.getSubjectDN(), Log.DEBUG);
				// The comparison is exact and case-sensitive on the DN string, so dn must use the
				// same format and spacing that getSubjectDN() produces. The first matching entry
				// wins.
				if (cert.getSubjectDN().toString().equals(dn)) {
					return cert;
				}
			}

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener el certificado con dn '" + dn
					+ "'. ";
			throw new CifraFirmaException(mensaje, e);
		}

		return null;
	}

	/**
	 * Obtiene el alias del certificado con dn 'dn', si lo hubiere, sino <code>null</code>.
	 *
	 * @param dn
	 *            el DN del certificado a obtener
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener el alias del certificado
	 * @return el alias del certificado con DN 'dn' del almac&eacute;n,
	 * 			si lo hubiere, sino <code>null</code>
	 */
	public String getAliasConDN(String dn)
			throws CifraFirmaException {
		try {
			Enumeration Alias = ks.aliases();
			X509Certificate cert = null;
			while (Alias.hasMoreElements()) {
				String sAlias = (String)Alias.nextElement();
				cert = (X509Certificate) ks.getCertificate(sAlias);
				Log.escribirMensaje("Almacen::getCertificadoConDn:: " + cert.getSubjectDN(), Log.DEBUG);
				// Same exact DN string match as getCertificadoConDN; the alias of the first match
				// is returned.
				if (cert.getSubjectDN().toString().equals(dn)) {
					return sAlias;
				}
			}

		} catch (KeyStoreException e) {
			String mensaje = "Error al obtener el alias del certificado con dn '" + dn
					+ "'. ";
			throw new CifraFirmaException(mensaje, e);
		}

		return null;
	}

	/**
	 * Obtiene el proveedor que utiliza el almacen de certificados.
	 *
	 * @throws CifraFirmaException
	 *             si ocurre algun error al obtener el provider
	 * @return String con el provider que se utiliza para el almacen de certificados
	*/
	public String getProvider()
		throws CifraFirmaException {
		// This is the provider the KeyStore was created with, which is "assembla" for the IE
		// store.
		return this.ks.getProvider().getName();
	}

	/**
	 * Indica si el almac&eacute;n es de tipo EntrustEPF.
	 * @return <code>true</code> si es de tipo EntrustEPF, <code>false</code>
	 * en otro caso
	 */
	public boolean esDeTipoEPF(){
		if (tipoAlmacen == ALMACEN_ENTRUST_EPF)
			return true;
		return false;
	}

	/**
	 * Indica si el almac&eacute;n es de tipo IE.
	 * @return <code>true</code> si es de tipo IE, <code>false</code>
	 * en otro caso
	 */
	public boolean esDeTipoIE(){
		// This is true only for stores built with certificadoIE set.
		if (tipoAlmacen == ALMACEN_CSP)
			return true;
		return false;
	}
	
	/**
     * Returns the tipoAlmacen value.
     * @return int
     */
    public int getTipoAlmacen() {
        return tipoAlmacen;
    }

    /**
     * Indica si se deber&aacute; comprobar la validez
     * de las claves y certificados para el prop&oacute;sito 
     * de uso especificado..
     * @return <code>true</code> si se quiere comprobar la
     * valididad  de las claves y los certificados para el prop&oacute;sito de
     * uso especificado, <code>false</code> en otro caso.
     */
    public boolean getComprobarPropositoUso() {
    	return this.comprobarPropositoUso;
    }

	/**
	 * Devuelve el objeto KeyStore asociado al almacen.
	 * @return el objeto KeyStore del almacen
	 */
	public KeyStore getKeyStore() {
		return this.ks;
	}

    /**
     * La ruta absoluta del certificado debe ser pasada como par&aacute;metro.
     * Si no existe el certificado se produce un error.  
     * @param nombreFichero
     * @return X509Certificate
     * @throws CifraFirmaException
     */
    public X509Certificate generarCertificado(String nombreFichero)
        throws CifraFirmaException{
        
        X509Certificate certificado = null;
        InputStream is = null;
        
        try {
            // se abre el fichero
            is = new FileInputStream(nombreFichero);
            
            // Se inserta el proveedor Bouncy Castle, que usa la factoria de
            // certificados de mas abajo.
            Utilidades.insertarProveedorBouncy();
            
            // Se construye el certificado
            CertificateFactory cf = CertificateFactory.getInstance("X.509","BC");
            certificado = (X509Certificate)cf.generateCertificate(is);
        
        } catch (FileNotFoundException fnfe) {
            String mensaje = "Error al generar el certificado desde el fichero con path '"
                             + nombreFichero + "'. El ficher no existe.";
            throw new CifraFirmaException(mensaje, fnfe);
        } catch (java.security.cert.CertificateException certExc) {
            String mensaje = "Error al generar el certificado. Certificado no valido o fichero corrupto.";
            throw new CifraFirmaException(mensaje, certExc);
        } catch (NoSuchProviderException providerExc) {
            String mensaje = "Error al generar el certificado. Proveedor de certificado no valido.";
            throw new CifraFirmaException(mensaje, providerExc);
        } finally {
            // The file stream is closed on every path, including the failure paths.
            UtilFile.closeStream(is);
        }
        
        return certificado;
    }
    
    /**
     * Genera un certificado a partir de la informaci&oacute; contenida en un
     * vector de bytes.
     * @param bDatosCert
     * @return el certificado generado
     * @throws CifraFirmaException
     */
    public X509Certificate generarCertificado(byte[] bDatosCert)
        throws CifraFirmaException{
        
        InputStream is = null;
        X509Certificate certificado = null;
            
        try{
            is = new ByteArrayInputStream(bDatosCert);
                    
            // Se construye el certificado
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificado = (X509Certificate)cf.generateCertificate(is);
        } catch (CertificateException e) {
            throw new CifraFirmaException("Error al generar el certificado a partir del array de bytes introducido.", e);
        } finally{
            // The stream is closed whether parsing succeeds or fails.
            UtilFile.closeStream(is);
        }
        return certificado;        
    }
    
    /**
     * Obtiene un array con los alias y DNs de todos los cetificados contenidos 
     * en el keystore.
     * 
     * @return un array con el alias y el DN de cada certificado
     * @throws CifraFirmaException
     */
    public AliasYDN[] getAliasYDNs() throws CifraFirmaException{
        try{
            // The array is sized from ks.size(), so every alias fills exactly one slot. Every
            // entry must hold a certificate, because its subject DN is read.
            AliasYDN[] datos = new AliasYDN[ks.size()];
            Enumeration aliases = ks.aliases();
            int i = 0;
            String alias = null;
            X509Certificate cert = null;
            while(aliases.hasMoreElements()){
                alias = (String)aliases.nextElement();
                cert = (X509Certificate)ks.getCertificate(alias);
                datos[i++] = new AliasYDN(alias, cert.getSubjectDN().getName());
            }
            return datos;
        } catch (KeyStoreException e) {
            Log.escribirMensaje("Almacen::AliasYDN::Fallo al obtener alias y DNs." + e.getMessage(), Log.ERROR);
            throw new CifraFirmaException("Error al obtener los alias y los dn de los distintos cetificados del keystore. ",e);
        }
        
    }

}
