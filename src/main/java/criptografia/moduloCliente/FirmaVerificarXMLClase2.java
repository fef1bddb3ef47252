package criptografia.moduloCliente;

import com.ibm.xml.dsig.util.DOMParserNS;

import criptografia.almacen.Almacen;
import criptografia.almacen.AlmacenEntrust;
import criptografia.exception.CifraFirmaException;
import criptografia.exception.NotSupportedException;
import criptografia.firmaycifra.FirmaXMLClase2SUN_IBM_CSP;
import criptografia.utiles.CertYFecha;
import criptografia.utiles.FicheroConfiguracion;
import criptografia.utiles.Log;
import criptografia.utiles.UtilCertificados;
import criptografia.utiles.UtilFile;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Clase que contiene tanto la clase que implementa la firma como la que implementa la verificación de la firma.
 * Tambien contiene al almacen.
 *
 */

public class FirmaVerificarXMLClase2
{
	/**
	 * Objeto que contiene los certificados.
	 */
	public Almacen almacen = null;
	
	/**
	 * Objeto que almacenara el contenido del almacen CAS para la verificacion de la firma.
	 */
	private Almacen almacenCas = null;
	
	/**
	 * Objeto que almacenara el contenido del almacen Entrust.
	 */
	public AlmacenEntrust almacenEntrust = null;
	/*
	 * Objeto que contiene la clase que fima y cifra los XML.
	 */
	private FirmaXMLClase2SUN_IBM_CSP firmaycifraXML = null;
	/*
	 * Ruta del fichero INI de Entrust.
	 */
	private String entrustINI = null;
	
	/*
	 * La ruta del almacén de certificados.
	 */
	private String pathAlmacen = null;
	/*
	 * La contraseña del almacén de certificados.
	 */
	private String passAlmacen = null;
	
	/**
	 * These are read only when inicializarAlmacenes builds the CAS store used for verification.
	 */
	private String pathAlmacenCAS = null;
	private String passAlmacenCAS = null;
	
	/*
	 *  booleano que indica si comprobar el propósito de firma del certificado.
	 *  Opcional, por defecto es false. 
	 */
	private boolean comprobarProposito;
	
    /*
     *  Cuando es verdadero se lee el certificado de firma desde el almacén de Internet Explorer,
     *  en exclusiva. Opcional, por defecto es false. 
     */
	private boolean internetExplorer;
	
	private boolean tarjetaSilcon;
	//Para verificar los certificados. esta propiedad sirve para firmar y para verificar.
	private boolean verificarCertificados = true;
    //Indica si se usa la conexion OnLine.
	private boolean conexionOnline = false;
	//configuracion del algoritmo de la cifra.
	private String algCifra = null;
	//configuracion del algoritmo de la firma.
	private String algFirma = null;
	/**
	 * With the default of 0 neither inicializarFirma variant will build the signer until
	 * setAlgoritmos gives a positive size.
	 */
	private int keySize = 0; 
	//Indica si se trabaja solo con la clase 2.
	boolean clase2 = false;
	
    /**
	  * Inicializa las propiedades, en caso de que no sean nulas.
	  * @throws CifraFirmaException
	  */
	public FirmaVerificarXMLClase2(String ficheroEntrust, boolean conexionOnlineSilcon)throws CifraFirmaException
	{
		// Escribir la versión en el log.
		this.escribirVersion();
		
		this.comprobarProposito = false;

		internetExplorer = false;
		tarjetaSilcon = false;
		this.entrustINI = ficheroEntrust;
		this.verificarCertificados = true;
		// The Entrust constructor runs without class 2 mode and takes the online flag from its
		// caller.
		this.clase2 = false;
		this.conexionOnline = conexionOnlineSilcon;
		// The configuration file is read on every construction, after the flags have been set to
		// their defaults.
		FicheroConfiguracion.LeerIni();
	}
	
	public FirmaVerificarXMLClase2()throws CifraFirmaException
	{
		 //Escribir la versión en el log.
		this.escribirVersion();
		
		this.comprobarProposito = false;

		internetExplorer = false;
		tarjetaSilcon = false;
		this.verificarCertificados = true;
		// This constructor enables class 2 mode. That turns on the empty-store check in
		// inicializarFirma(String,int) and is passed to getDatos.
		this.clase2 = true;
		FicheroConfiguracion.LeerIni();
		
	}

	
	/**
	 * Establece la ruta del almacen, asi como la contraseña
	 * @param _pathAlmacen
	 * @param _passAlmacen
	 */
	public void setAlmacen( String _pathAlmacen,String _passAlmacen)
	{
		// These values are read only in inicializarAlmacenes, so they must be set before it is
		// called.
		this.pathAlmacen = _pathAlmacen;
		this.passAlmacen = _passAlmacen;
		
	}
	
	/**
	 * Establece la ruta del almacen CAS, asi como la contraseña
	 * @param _pathAlmacenCAS
	 * @param _passAlmacenCAS
	 */
	public void setAlmacenCAS( String _pathAlmacenCAS,String _passAlmacenCAS)
	{
		this.pathAlmacenCAS = _pathAlmacenCAS;
		this.passAlmacenCAS = _passAlmacenCAS;
		
	}
	
	
	/**
	 * Establece los algoritmos tanto de firma como de cifrado y el keysize
	 * @param _algFirma
	 * @param _algCifra
	 * @param _keySize
	 */
	public void setAlgoritmos(String _algFirma ,String _algCifra,int _keySize )
	{
		// Must be called with non-null algorithms and a positive key size before either
		// inicializarFirma call, or no signer is created.
		this.algFirma = _algFirma;
		this.algCifra = _algCifra;
		this.keySize = _keySize;
	}
	
    /**
	 * Inicializa los almacenes de certificados.
	 * @return boolean Siempre true.
	 * @throws CifraFirmaException La funcion ha devuelto error.
	 * @throws NotSupportedException El almacen no es soportado.
	 */
	public boolean inicializarAlmacenes () throws CifraFirmaException,NotSupportedException
	{
		try
		{
		    // Inicializando el almacén de certificados
			Log.escribirMensaje("\n\tInicializando almacen de clase 2...",Log.INFO );
			// A null or empty path falls back to the store constructor without path or password.
			// The password is then not used.
			if(pathAlmacen !=null && !pathAlmacen.equals(""))
			{
				// The purpose and source flags are read here, so their setters must be called
				// before this method to have any effect.
				this.almacen = new Almacen (this.pathAlmacen,this.passAlmacen,comprobarProposito,internetExplorer,tarjetaSilcon) ;
			}
			else
			{
				this.almacen = new Almacen (comprobarProposito,internetExplorer,tarjetaSilcon) ;
			}

			Log.escribirMensaje("\n\tAlmacen de clase 2 inicializado.",Log.INFO);
			// The CAS store is built even when setAlmacenCAS was never called, with whatever path
			// and password the fields hold at this point.
			this.almacenCas = new Almacen(this.pathAlmacenCAS,this.passAlmacenCAS);
		}
		catch(NotSupportedException e)
		{
			// Unsupported store types reach callers as CifraFirmaException, not as
			// NotSupportedException.
			throw new CifraFirmaException ("Almacen no soportado.",e);
		}
		// Failures surface as exceptions, so the only value ever returned is true.
		return true;
	}
	
	
	/**
	 * Añade un certificado. Este método se utiliza para verificación de firmas electrónicas.
	 * @param certificado  Al llamar a este método se pasa un objeto java.security.cert.X509Certificate correspondiente al certificado 
	 * a añadir.
	 * @throws CifraFirmaException Error al añadir el certificado.
	 */
	public String aniadirCertificado(X509Certificate certificado) throws CifraFirmaException
	{
		//Añade el certificado al almacén y devuelve el alias.
		return this.almacen.addCertificate(certificado);
	}

	/**
	 * Añade un certificado. Este método se utiliza para verificación de firmas electrónicas.
	 * @param pathCertificado Ruta del fichero del certificado X.509 a añadir.
	 * @throws CifraFirmaException Error al leer o añadir el certificado.
	 */
	public String aniadirCertificado(String  pathCertificado) throws CifraFirmaException
	{
		String alias = "";
		InputStream  inStream = null;

		try
		{
			//Añade el certificado al almacén y devuelve el alias.
	        inStream = new FileInputStream(pathCertificado);
	        // The standard X.509 factory accepts the certificate in DER or PEM encoding.
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);     
	        // The file is closed before the certificate is added, so a failure when adding does
	        // not leave it open.
	        inStream.close();
	        alias = this.almacen.addCertificate(cert); 
		}
		catch (FileNotFoundException e) 
		{
			// Catch order matters because FileNotFoundException is an IOException. Moving the
			// IOException catch first would hide this message.
			throw new CifraFirmaException("No se ecuentra el cetificado con path=" +pathCertificado,e);			
		}
		catch(CertificateException e)
		{
			throw new CifraFirmaException("El certificado no es valido.",e);
		}
		catch (IOException e)
		{
			throw new CifraFirmaException("Error al tratar el fichero del cetificado.",e);
		}
		finally
		{
			UtilFile.closeStream(inStream);
		}
		
		return alias;
	}
	/**
	 * Añade un certificado. Este método se utiliza para verificación de firmas electrónicas.
	 * @param arrayCertificado Al llamar a este método se pasa un array de bytes que debe de contener el fichero de certificado x509
	 * @throws CifraFirmaException Error al añadir el certificado.
	 */
	public String aniadirCertificado(byte[]  arrayCertificado) throws CifraFirmaException
	{
		String alias = "";

		try
		{
			//Añade el certificado al almacén y devuelve el alias.
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        // The bytes must hold a whole X.509 certificate, in DER or PEM. Anything else ends in
	        // CertificateException.
	        X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(arrayCertificado));     
	        alias = this.almacen.addCertificate(cert); 
		}
		catch(CertificateException e)
		{
			throw new CifraFirmaException("El certificado no es valido. ",e);
		}
		
		return alias;
	}
	

	/**
	 * Añade una clave. Este método se utiliza para firma electronica. Agrega la clave con el certificado
	 * al almacen del usuario y devuelve el alias.
	 * @param path  ruta donde se encuentra el fichero de la clave.
	 * @param pass  contraseña del fichero
	 * @throws CifraFirmaException Error al añadir la clave.
	 */
	public String aniadirKey(String  path,String pass) throws CifraFirmaException
	{
		// The key file and its certificate go into the same store that signing later reads by
		// alias.
		return this.almacen.addKey(path, pass);
	}

	/**
	 * Inicializa la firma.
	 * @return boolean Indica si ha podido ser inicializada.
	 * @throws CifraFirmaException Error al crear la firma.
	 */
	public boolean inicializarFirma() throws CifraFirmaException
	{
		boolean resultado = false;
		
		//Inicializa la firma y la cifra.
		if(this.algFirma != null && this.algCifra!= null && this.keySize>0)
		{
			this.firmaycifraXML = new FirmaXMLClase2SUN_IBM_CSP (this.almacen,this.almacenCas);
			this.firmaycifraXML.setVerificarCert(this.verificarCertificados);
			resultado = true;
		}
		else
		{
			Log.escribirMensaje("Falta algun parametro, para poder inicializar se necesitan los algoritmos de cifra y firma y el  keySize", Log.ERROR);
		}
		
		return resultado;
			
	}
	
	
	/**
	 * Inicializa la firma.
	 * @param rutaPlantilla La ruta donde se encuentra la plantilla.
	 * @param tipoFirma El tipo de firma.
	 * @return boolean Indica si ha podido ser inicializada.
	 * @throws CifraFirmaException Error al crear la firma.
	 */
	
	public boolean inicializarFirma(String rutaPlantilla, int tipoFirma) throws CifraFirmaException
	{
		boolean resultado = false;

		try
		{
			// In class 2 mode (no-argument constructor), an empty key store makes this method log
			// and return false instead of building the signer. In the other mode this check is
			// skipped. The store must already exist, so inicializarAlmacenes has to run first.
			if(clase2 && this.almacen.getKeyStore().size() == 0)
			{
				Log.escribirMensaje("Se produjo un error al inicializar los almacenes. Por lo que no se inicializara.", Log.ERROR);
			}
			else
			{
				// The algorithms and key size are a precondition only: both algorithm strings
				// non-null and keySize above 0. The signer is built from the two stores and the
				// template, and takes the certificate verification setting.
				if(this.algFirma != null && this.algCifra!= null && this.keySize>0)
				{
					this.firmaycifraXML = new FirmaXMLClase2SUN_IBM_CSP(this.almacen,this.almacenCas,rutaPlantilla,tipoFirma);
					this.firmaycifraXML.setVerificarCert(this.verificarCertificados);
					resultado = true;
				}
				else
				{
					Log.escribirMensaje("Falta algun parametro, para poder inicializar se necesitan los algoritmos de cifra y firma y el  keySize",Log.ERROR);
				}
			}
			return resultado;
		}
		catch(KeyStoreException e)
		{
			String mensaje = "Error al inicialiar la firma y la cifra.";
			throw new CifraFirmaException (mensaje,e);
		}
	}

	/**
	 * Establece el valor de comprobarProposito.
	 * @param b  booleano que indica si comprobar el propósito de firma del certificado.
	 * 	Opcional, por defecto es false. 
	 */
	public void setComprobarProposito( boolean b )
	{
		// Takes effect only at the next inicializarAlmacenes call, when the store is built.
		this.comprobarProposito = b;
	}

	/**
	 * Establece el valor de internetExplorer.
	 * @param b  Cuando es verdadero se lee el certificado de firma desde el almacén de Internet Explorer,
	 * en exclusiva Opcional, por defecto es false. 
	 */
	public void setInternetExplorer(boolean b)
	{
		// Takes effect only at the next inicializarAlmacenes call, when the store is built.
		this.internetExplorer=b;
	}
	
	
	/**
	 * Establece el valor de tarjetaSilcon.
	 * @param b  Cuando es verdadero se lee el certificado de firma desde la tarjeta Silcon
	 *  en exclusiva. Opcional, por defecto es false. 
	 */
	public void setTarjetaSilcon(boolean b)
	{
		// Takes effect only at the next inicializarAlmacenes call, when the store is built.
		this.tarjetaSilcon=b;
	}
	
	/**
	 * Establece la verificación de los certificados. 
	 * @param bVerificarCert, si se quieren verificar o no los certificados, por defecto esta a true
	 * 
	 */
	public void setVerificarCert(boolean bVerificarCert)
	{
			this.verificarCertificados = bVerificarCert;
	
		// A signer that already exists is updated here; one built later by inicializarFirma takes the field.
		if(this.firmaycifraXML!=null)
			this.firmaycifraXML.setVerificarCert(bVerificarCert);
		
	}
	
	/**
	 * Retorna el alias de un certificado, dado su DN. 
	 * @param dn  DN del certificado.
	 * @return String El Alias del certificado.  
	 * @throws CifraFirmaException Error al obtener el alias por medio del dn. 
	 */
	public String getAliasConDn (String dn) throws CifraFirmaException
	{
		// Requires the store to have been created by inicializarAlmacenes.
		return this.almacen.getAliasConDN(dn);
	}
	

	/**
	 * Establece la plantilla.
	 * @param rutaPlantilla La ruta donde se encuentra la plantilla.
	 * @param tipo El tipo de firma.
	 * 
	 */
	public void setPlantilla(String rutaPlantilla,int tipo)
	{
		// Needs the signer from a successful inicializarFirma call. Before that the field is null.
		this.firmaycifraXML.setRutaPlantilla(rutaPlantilla,tipo);		
	}


	/**
	 * Devuelve un array de certificados del firmante. Se podrá llamar a este método 
	 * tras haber verificado una firma.
	 * @return X509Certificate[] Conjunto de certificados del usuario. 
	 */
	public X509Certificate[] getCertificadosFirmante()
	{
		// Only meaningful after a signature has been verified, and needs the signer to exist.
		return firmaycifraXML.getCertificadosVerificacion();
	}
	
	/**
	 * Devuelve un array con el certificado del firmante y su fecha de firma.
	 * Se podrá llamar a este método tras haber verificado una firma.
	 * @return CertYFecha[] certificado y fecha.
	 */
	public CertYFecha[] getCertYFecha()
	{
		// Same requirement as getCertificadosFirmante: a built signer and a prior verification.
		return firmaycifraXML.getCertYFechaVerificacion();
	}
	/**
	 * Devuelve un array con los datos del certificado.
	 * @param alias Alias del certificado del que se sacarán los datos.
	 * @return String[] Array con los datos del certificado.
	 * @throws CifraFirmaException No se ha podido obtener los datos de certificado.
	 */
	public String[] getDatos(String alias) throws CifraFirmaException
	{
		// The class 2 and source flags are passed along with both stores so the data can be looked
		// up in the store that applies.
		return UtilCertificados.getDatos(alias,this.clase2,this.internetExplorer,this.almacenEntrust,this.almacen);
	}
	
	/**
	 * Firma el XML que se indica por parámetro. Los certificados del usuario que firme tendrán que haber sido previamente añadidos.
	 * @param alias Alias que identifica al certificado con el que se realizará la firma.
	 * @param password Password asociada al alias.
	 * @param ficheroAFirmar Ruta del fichero XML que se quiere firmar.
	 * @param nodoAfirmar Nodo que se quiere firmar.
	 * @param ficheroFirmado Ruta del fichero resultante.
	 * @param tipo Tipo de firma.
	 * @param uri URI de la firma.
	 * @return Document Document que representa la firma.
	 * @throws CifraFirmaException No se ha podido realizar la firma correctamente.
	 */
	public Document firmar(String alias,String password,String ficheroAFirmar,Object nodoAfirmar,String ficheroFirmado,int tipo,String uri)throws CifraFirmaException
	{
		// A null container node is passed on, leaving that choice to the signer.
		return firmar(alias,password,ficheroAFirmar,nodoAfirmar,ficheroFirmado,tipo,uri,null);
	}
	
	/**
	 * Firma el XML que se indica por parámetro. Los certificados del usuario que firme tendrán que haber sido previamente añadidos.
	 * @param alias Alias que identifica al certificado con el que se realizará la firma.
	 * @param password Password asociada al alias.
	 * @param ficheroAFirmar Ruta del fichero XML que se quiere firmar.
	 * @param nodoAfirmar Nodo que se quiere firmar.
	 * @param ficheroFirmado Ruta del fichero resultante.
	 * @param tipo Tipo de firma.
	 * @param uri URI de la firma.
	 * @param nodoContenedor del documento, que contenga el nodo firmado
	 * @return Document Document que representa la firma.
	 * @throws CifraFirmaException  No se ha podido realizar la firma correctamente.
	 */
	public Document firmar(String alias,String password,String ficheroAFirmar,Object nodoAfirmar,String ficheroFirmado,int tipo,String uri,String nodoContenedor) throws CifraFirmaException
	{
		Document documentoAFirmar = null;
		Document d = null;
		try
		{
			Log.escribirMensaje("Obtenemos el documento",Log.INFO);

			// Parser configuration, missing file, read and XML errors are each wrapped in
			// CifraFirmaException with their own message.
			DocumentBuilder builder = DOMParserNS.createBuilder();
	
			documentoAFirmar = builder.parse(new FileInputStream (ficheroAFirmar));
			// Delegates to the Document variant, so the same store and alias checks apply to file
			// input.
			d = this.firmar(alias,password,documentoAFirmar,nodoAfirmar,ficheroFirmado,tipo,uri,nodoContenedor); 
			
			return d;
		}
		catch (ParserConfigurationException e)
		{
			String mensaje = "Error al firmar. No se puede parsear correctamente el XML.";
			throw new CifraFirmaException (mensaje,e);
		}
		catch (FileNotFoundException e)
		{
			String mensaje = "Error al firmar. Fichero no encontrado.";
			throw new CifraFirmaException (mensaje,e);
		}
		catch (IOException e)
		{
			String mensaje = "Error al firmar. No se pueden leer o escribir los ficheros.";
			throw new CifraFirmaException (mensaje,e);
		}
		catch (SAXException e)
		{
			String mensaje = "Error al firmar. No se puede manejar correctamente el XML.";
			throw new CifraFirmaException (mensaje,e);
		}
	}
	
	/**
	 * Firma el Documento que se indica por parámetro. Los certificados del usuario que firme tendrán que haber sido previamente añadidos.
	 * @param alias Alias que identifica al certificado con el que se realizará la firma.
	 * @param password Password asociada al alias.
	 * @param documentoAFirmar Document que se quiere firmar.
	 * @param nodoAfirmar Nodo que se quiere firmar.
	 * @param ficheroFirmado Ruta del fichero resultante.
	 * @param tipo Tipo de firma.
	 * @param uri URI de la firma.
	 * @return Document Document que representa la firma.
	 * @throws CifraFirmaException  No se ha podido realizar la firma correctamente.
	 */
	public Document firmar(String alias,String password, Document documentoAFirmar,Object nodoAfirmar,String ficheroFirmado,int tipo,String uri)throws CifraFirmaException
	{
		// A null container node is passed on, as in the file-based variant.
		return firmar(alias,password,documentoAFirmar,nodoAfirmar,ficheroFirmado,tipo,uri,null);
	}
	
	/**
	 * Firma el Documento que se indica por parámetro. Los certificados del usuario que firme tendrán que haber sido previamente añadidos.
	 * @param alias Alias que identifica al certificado con el que se realizará la firma.
	 * @param password Password asociada al alias.
	 * @param documentoAFirmar Document que se quiere firmar.
	 * @param nodoAfirmar Nodo que se quiere firmar.
	 * @param ficheroFirmado Ruta del fichero resultante.
	 * @param tipo Tipo de firma.
	 * @param uri URI de la firma.
	 * @param nodoContenedor del documento, que contenga el nodo firmado
	 * @return Document Document que representa la firma.
	 * @throws CifraFirmaException  No se ha podido realizar la firma correctamente.
	 */
	public Document firmar(String alias,String password, Document documentoAFirmar,Object nodoAfirmar,String ficheroFirmado,int tipo,String uri,String nodoContenedor)throws CifraFirmaException
	{
		Document d = null;
   
		Log.escribirMensaje ("Inicio firmar",Log.INFO);
		
		// A store is present only after inicializarAlmacenes has run.
		if(this.almacen == null)
			throw new CifraFirmaException("El almacen esta vacio. No ha añadido ningun certificado. Por lo que no se puede realizar la firma.");
		
		X509Certificate cert = null;					
		
		// The alias must already be in the store. A missing certificate stops the signing here,
		// before the signer is called.
		cert = this.almacen.getCertificado(alias);

		if(cert == null) 
			throw new CifraFirmaException("No se han encontrado el certificado con alias= "+alias+". No se realizara la firma.");
		
		// The signer exists only after an inicializarFirma call has returned true.
		d = firmaycifraXML.firmar(alias,password,documentoAFirmar,nodoAfirmar,ficheroFirmado,tipo,uri,nodoContenedor);
					
		Log.escribirMensaje ("Fin FirmarConContenido",Log.INFO);
		return d;
	}
	
	/**
	 * Valida la firma del XML indicado mediante un Document. 
	 * @param doc Document firmado que se quiere verificar.
	 * @return boolean Indica si la firma es o no correcta.
	 * @throws CifraFirmaException Error al verificar la firma.
	 */
	public boolean validarFirma(Document doc) throws CifraFirmaException
	{
		// Requires a successful inicializarFirma call; the signer is null until then.
		return this.firmaycifraXML.verificar(doc);
	}
	
	/**
	 * Valida la firma del XML contenido en el fichero que se indica. 
	 * @param ficheroAVerificar Fichero de entrada que contiene el documento firmado.
	 * @return boolean Indica si la firma es o no correcta.
	 * @throws CifraFirmaException Error al verificar la firma.
	 */
	public boolean validarFirma(String ficheroAVerificar) throws CifraFirmaException
	{
		Document documentoAVerificar;

		try
		{
			DocumentBuilder builder = DOMParserNS.createBuilder();
	
			documentoAVerificar = builder.parse(new FileInputStream (ficheroAVerificar));
			
			Log.escribirMensaje ("Inicio VerificarConContenido",Log.INFO);
			
			// Same requirement as the Document variant: the signer must have been built first.
			boolean correcto = this.firmaycifraXML.verificar(documentoAVerificar);
			
			Log.escribirMensaje ("Fin VerificarConContenido",Log.INFO);

			return correcto;
		
		}
		catch(CifraFirmaException e)
		{
			// The message text is searched for this exact phrase to tell altered signed content
			// apart from other verification errors. Only the logged text changes; the same
			// exception is rethrown either way.
			if(e.getMessage().indexOf("Digest value mismatch")!=-1)
			{
				String msg = "ValidarFirma. Error al validar la firma, ya que el texto firmado ha sido modificado.";
				Log.escribirMensaje(msg, Log.ERROR);
			}
			else
			{
				String msg = "ValidarFirma. Error al ValidarFirma de un fichero XML: " + e.getMessage();
				Log.escribirMensaje(msg, Log.ERROR);
			}
			// The original exception is rethrown unchanged so the caller keeps its message and
			// cause.
			throw e;
		}
		catch (ParserConfigurationException e)		
		{
			String msg = "ValidarFirma. Error al parsear el fichero XML: " + e.getMessage();
			Log.escribirMensaje(msg, Log.ERROR);
			// Each parse or read failure is logged with detail and then wrapped with a shorter
			// message.
			throw new CifraFirmaException("Error al parsear el fichero XML.",e);
		}
		catch (FileNotFoundException e)
		{
			String msg = "ValidarFirma. Fichero "+ ficheroAVerificar+ " no encontrado.";
			Log.escribirMensaje(msg, Log.ERROR);
			throw new CifraFirmaException("Fichero '"+ ficheroAVerificar+"' no encontrado.",e);
		}
		catch (IOException e)
		{	
			String msg = "ValidarFirma. Error al leer el contenido del fchero "+ ficheroAVerificar +": " + e.getMessage();
			Log.escribirMensaje(msg, Log.ERROR);			
			throw new CifraFirmaException("Error al leer el contenido del fichero '"+ ficheroAVerificar+"'.",e);
		}
		catch (SAXException e)
		{
			Log.escribirMensaje("ValidarFirma. Error SAX al parsear el XML.",Log.ERROR);
			throw new CifraFirmaException("Error SAX al parsear el XML.",e);
		}
	}
	/**
	 * Firma el documento con una firma enveloped. 
	 * @param alias Alias del certificado que se utilizará para firmar.
	 * @param password Password relativo al alias.
	 * @param documentoOriginal Document que se quiere firmar.
	 * @param nodoAFirmar Nodo que se quiere firmar.
	 * @return Document El documento firmado.
	 * @throws CifraFirmaException Error al realizar la firma.
	 */
	private Document firmarEnveloped(String alias, String password,Document documentoOriginal,String nodoAFirmar) throws CifraFirmaException
	{
		return firmaycifraXML.firmarEnveloped(alias,password,documentoOriginal,nodoAFirmar);
	}
	
	/**
	 * Firma el documento con una firma enveloping. 
	 * @param alias Alias del certificado que se utilizará para firmar.
	 * @param password Password relativo al alias.
	 * @param documentoOriginal Document que se quiere firmar.
	 * @param nodoAFirmar Nodo que se quiere firmar.
	 * @return Document El documento firmado.
	 * @throws CifraFirmaException  Error al realizar la firma.
	 */
	private Document firmarEnveloping(String alias, String password,Document documentoOriginal,String nodoAFirmar) throws CifraFirmaException
	{		
		return firmaycifraXML.firmarEnveloping(alias,password,documentoOriginal,nodoAFirmar);
	}
	
	/**
	 * Firma el documento con una firma detached.
	 * @param alias Alias del certificado que se utilizará para firmar.
	 * @param password Password relativo al alias.
	 * @param documentoOriginal Document que se quiere firmar.
	 * @param nodoAFirmar Nodo que se quiere firmar.
	 * @param uri URI de la firma.
	 * @return Document El documento firmado.
	 * @throws CifraFirmaException Error al realizar la firma.
	 */
	private Document firmarDetached(String alias, String password,Document documentoOriginal,String nodoAFirmar,String uri) throws CifraFirmaException
	{
		return this.firmaycifraXML.firmarDetached(alias, password, documentoOriginal, nodoAFirmar,uri);
	}
	
	/**
	 * Escribe la versión del paquete en el log.
	 */			
	private void escribirVersion()
	{	
		String local_version="1.00";
		Package pa = this.getClass().getPackage();
    
		// The implementation version comes from the package manifest and is null when the jar
		// declares none. In that case the default set above is logged.
		if (pa.getImplementationVersion() != null)
		{
			local_version = pa.getImplementationVersion();
		}
		Log.escribirMensaje("Version ProsaAPICliente="+local_version,Log.INFO);
	}
}
