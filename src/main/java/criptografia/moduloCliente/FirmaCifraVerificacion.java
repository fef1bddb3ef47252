package criptografia.moduloCliente;

import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.EntrustPKCS11;

import criptografia.almacen.Almacen;
import criptografia.almacen.AlmacenEntrust;
import criptografia.exception.CifraFirmaException;
import criptografia.exception.NotSupportedException;
import criptografia.firmaycifra.FirmaYCifraClase1y2Entrust;
import criptografia.firmaycifra.FirmaYCifraClase2SUN_IBM_CSP;
import criptografia.utiles.CertYFecha;
import criptografia.utiles.FicheroConfiguracion;
import criptografia.utiles.Log;
import criptografia.utiles.UtilCertificados;

import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;


/**
 * Each operation branches on clase2, which is fixed by the constructor chosen. Clase 1 works with
 * almacenEntrust and firmaycifra1, clase 2 with almacen, almacenCas and firmaycifra2. Expected
 * order: constructor, setters, inicializarAlmacenes, setAlgoritmos, inicializarFirmaCifra, then
 * the operations.
 */
public class FirmaCifraVerificacion
{
  /**
   * almacen utilizado si la aplicacion es de clase 2. En ese caso,
   * este atributo contendra un objeto de tipo Almacen en el que se
   * almacenan todos los certificados utilizados por el framework
   */
  public Almacen almacen = null;
  
  /**
   * almacen de certificados de las CAs, utilizado si la aplicacion es de clase 2
   */
  private Almacen almacenCas = null;
  
  /**
   * almacen utilizado si la aplicacion es de clase 1. En ese caso,
   * este atributo contendra un objeto de tipo AlmacenEntrust en el que se
   * almacenan todos los certificados utilizados por el framework
   */
  public AlmacenEntrust almacenEntrust = null;

  /**
   * objeto para realizar las operaciones de firma y cifra cuando
   * la aplicación es de clase 2
   */
  private FirmaYCifraClase2SUN_IBM_CSP firmaycifra2 = null;

  /**
   * objeto para realizar las operaciones de firma y cifra cuando
   * la aplicación es de clase 1
   */
  private FirmaYCifraClase1y2Entrust firmaycifra1 = null;

  private String entrustINI = null;

  /**
   * Path hacia el fichero que contiene el almacen
   */
  private String pathAlmacen = null;

  /**
   * Password del almacen
   */
  private String passAlmacen = null;
  
  private String pathAlmacenCAS = null;
  
  private String passAlmacenCAS = null;
  
  private boolean comprobarProposito;
  private boolean internetExplorer;
  private boolean tarjeta;
  private boolean comprobarCertificado;
  
  /**
   * Sirve para establecer si vamos a estar conectados o no
   * con el repositorio de SILCON.
   * Para saber si la conexion al repositorio es correcta: @ver AlmacenEntrust
   */
  private boolean conexionOnline = false;

  /**
   * Algoritmo que vamos a utilizar para cifrar
   */
  private String algCifra = null;

  /**
   * Algoritmo que utilizaremos para firmar
   */
  private String algFirma = null;

  /**
   * Tamaño de la clave para la cifra
   */
  private int keySize = 0;

  /**
   * Set only by the constructors: false with the Entrust file, true with no arguments. No method
   * here changes it afterwards.
   */
  boolean clase2 = false;

  public static final String PRIVADA = "privada";
  public static final String PUBLICA = "publica";
  
  /**
   * Constructor
   * @param ficheroEntrust
   * @throws CifraFirmaException
   */
  public FirmaCifraVerificacion(String ficheroEntrust, boolean conexionOnlineSilcon) throws CifraFirmaException
  {
	  
    // Runs before reading the configuration, so the version line is the first thing logged.
    escribirVersion();
    
    this.comprobarProposito = false;
    this.internetExplorer = false;
    this.tarjeta = false;
    this.comprobarCertificado = false;
    this.entrustINI = ficheroEntrust;
    this.clase2 = false;
    // Used only by the clase 1 branch of inicializarAlmacenes.
    this.conexionOnline = conexionOnlineSilcon;
    FicheroConfiguracion.LeerIni();
  }

  /**
   * Selects clase 2. entrustINI stays null and conexionOnline stays false, because only clase 1
   * uses them.
   */
  public FirmaCifraVerificacion() throws CifraFirmaException
  {
    escribirVersion();
    this.comprobarProposito = false;
    this.internetExplorer = false;
    this.tarjeta = false;
    this.comprobarCertificado = false;
    this.clase2 = true;
    FicheroConfiguracion.LeerIni();
  }

  /**
   * Inicializa las variables para la creacion del almacen, ruta y password
   * @param _pathAlmacen
   * @param _passAlmacen
   */
  public void setAlmacen(String _pathAlmacen, String _passAlmacen)
  {
    // Only stored. Nothing is opened until inicializarAlmacenes, so call this before it.
    this.pathAlmacen = _pathAlmacen;
    this.passAlmacen = _passAlmacen;
  }

  public void setAlmacenCAS(String _pathAlmacenCAS, String _passAlmacenCAS)
  {
    this.pathAlmacenCAS = _pathAlmacenCAS;
    this.passAlmacenCAS = _passAlmacenCAS;
  }
  
  /**
   * Establece los algoritmos a utilizar.
   * @param _algFirma algoritmo para firmar
   * @param _algCifra algoritmo para la cifra simetrica
   * @param _keySize tamaño de la clave simetrica
   */
  public void setAlgoritmos(String _algFirma, String _algCifra, int _keySize)
  {
    // Read only by inicializarFirmaCifra. Calling this later has no effect until that method runs
    // again.
    this.algFirma = _algFirma;
    this.algCifra = _algCifra;
    this.keySize = _keySize;
  }

  /**
   * Crea y prepara un almacen de certificados
   * @throws CifraFirmaException si existe algun error al crear el almacen de certificados
   */
  public boolean inicializarAlmacenes() throws CifraFirmaException, NotSupportedException
  {
    // Returns true or throws, never false. Both branches leave almacen non-null, and the clase 1
    // branch also builds almacen, without a path, next to almacenEntrust.
    try {
	  int tipoAlmacen = 0;
      // Clase 1 needs a non-null pathAlmacen because it is lower-cased first. ".epf" is matched
      // anywhere in the path and ignores case, so "C:/x/usuario.EPF" gives type 3 even when
      // tarjeta is set. Otherwise tarjeta gives 4, and anything else passes 0.
      if (!clase2) {
        // Si es un fichero con certificado de Entrust
        if (pathAlmacen.toLowerCase().indexOf(".epf") != -1)
        {
          tipoAlmacen = Almacen.ALMACEN_ENTRUST_EPF;
        }
        else if (this.tarjeta)
        {
        	tipoAlmacen = Almacen.ALMACEN_ENTRUST_TARJETA;
        }
        Log.escribirMensaje("\n\tInicializando almacen de clase 1/Entrust...",Log.INFO);
        almacenEntrust = new AlmacenEntrust(pathAlmacen, passAlmacen, entrustINI, tipoAlmacen, conexionOnline);
        almacen = new Almacen(comprobarProposito,internetExplorer, tarjeta);
        Log.escribirMensaje("\n\tAlmacen de clase 1 inicializado.",Log.INFO);
      } else {
    	if (this.tarjeta)
        {
        	tipoAlmacen = Almacen.ALMACEN_TARJETA;
        }
        Log.escribirMensaje("\n\tInicializando almacen de clase 2...",Log.INFO);
        // A null or empty path selects the Almacen constructor that opens no file.
        if (pathAlmacen != null && !pathAlmacen.equals(""))
          almacen = new Almacen(pathAlmacen, passAlmacen,comprobarProposito,internetExplorer, tarjeta);
        else
          almacen = new Almacen(comprobarProposito,internetExplorer, tarjeta);
        Log.escribirMensaje("\n\tAlmacen de clase 2 inicializado.",Log.INFO);
        // Built in clase 2 even if setAlmacenCAS was never called, in which case null path and
        // password are passed.
        almacenCas = new Almacen(pathAlmacenCAS, passAlmacenCAS);
      }
    }
    catch (CifraFirmaException e) {
      throw e;
    } catch (NotSupportedException e) {
		throw e;
	}

    return true;
  }

  /**
   * Introduce un certificado en la lista de certificados y devuelve el alias por el que esta almacenado
   * @param certificado
   * @return alias con el que se inserta en el almacen
   * @throws CifraFirmaException si existe algun error al introducir el certificado o
   * el certificado esta caducado
   */
  public String aniadirCertificado(X509Certificate certificado) throws CifraFirmaException
  {
    return almacen.addCertificate(certificado);
  }

  /**
   * Dado un path del certificado lo añade a la lista de certificados de confianza y devuelve el alias por el que se inserta
   * @param pathCertificado path del fichero que contiene el certificado
   * @return alias con el que se guarda el certificado en el almacen
   * @throws CifraFirmaException si existe algun error al introducir el certificado o
   * el certificado esta caducado o la ruta al certificado no es correcta
   */
  public String aniadirCertificado(String pathCertificado) throws CifraFirmaException
  {
    InputStream inStream = null;

    try
    {
      // The finally block closes the stream. If close throws, that exception replaces both the
      // returned alias and any exception raised in the try block.
      inStream = new FileInputStream(pathCertificado);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);
      return almacen.addCertificate(cert);
    }
    catch (FileNotFoundException fnfe)
    {
      throw new CifraFirmaException("No se ecuentra el cetificado con path=" +
          pathCertificado,fnfe);
    }
    catch (CertificateException certEx)
    {
        throw new CifraFirmaException("El certificado no es valido. ",certEx);
    }
    finally
    {
      try
      {
        if (inStream != null)
          inStream.close();
      }
      catch (IOException ex)
      {
        throw new CifraFirmaException("Error al tratar el fichero del cetificado.",ex);
      }
    }
  }

  /**
   * A partir de un Array de bytes aniade un certificado a la lista de certificados de confianza y devuelve el alias con el que se inserta
   * @param arrayCertificado
   * @return alias con el que se inserta el certificado en la lista
   * @throws CifraFirmaException
   */
  public String aniadirCertificado(byte[] arrayCertificado) throws CifraFirmaException
  {
    try
    {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // The standard X.509 factory accepts DER or PEM-encoded bytes. arrayCertificado must not be
      // null.
      X509Certificate cert = (X509Certificate)cf.generateCertificate(
          new ByteArrayInputStream(arrayCertificado));
      return almacen.addCertificate(cert);
    }
    catch (CertificateException e)
    {
        throw new CifraFirmaException("El certificado no es valido. ",e);
    }
  }

  /**
   * A partir de un path y un password de un fichero de claves, lo añade al almacen y devuelve el alias con el que se ha guardado
   * @param path
   * @param pass
   * @return alias con el que se inserta la clave privada en el almacen
   * @throws CifraFirmaException
   */
  public String aniadirKey(String path, String pass) throws CifraFirmaException {
    return almacen.addKey(path, pass);
  }

  /**
   * Inicializa las variables necesarias para posteriores cifrados y firmas.
   * Se utiliza el almacen, el algoritmo de firma, el algoritmo de cifra y el keySize.
   * @return boolean indicando si se ha podido inicializar
   * @throws CifraFirmaException
   */
  public boolean inicializarFirmaCifra() throws CifraFirmaException
  {
    // Missing values give false rather than an exception. keySize stays 0 if setAlgoritmos was
    // never called.
    if (algFirma == null || algCifra == null || keySize <= 0)
    {
      Log.escribirMensaje("Falta algun parametro, para poder inicializar se necesitan los algoritmos de cifra y firma y el  keySize",Log.ERROR);
      return false;
    }
    // Only the object for the current class is built. For clase 2, the current almacen and
    // almacenCas are handed over, so re-initialising the stores requires calling this again. Clase
    // 1 receives keySize as text, for example "128".
    if (clase2)
      firmaycifra2 = new FirmaYCifraClase2SUN_IBM_CSP(almacen,almacenCas, algFirma, algCifra,
                                                keySize,comprobarCertificado,tarjeta);
    else
      firmaycifra1 = new FirmaYCifraClase1y2Entrust(algFirma, algCifra, String.valueOf(keySize), comprobarCertificado);

    return true;
  }

  /**
   * @param arrayACifrar Array de bytes de lo que se quiere cifrar
   * @param aliases array de alias de los certificados con los que se quiere cifrar
   * @return array de bytes con los datos cifrados
   * @throws CifraFirmaException
   */
  public byte[] cifrar(byte[] arrayACifrar, String[] aliases) throws CifraFirmaException
  {
    byte[] cifrado = null;

    try
    {
      Log.escribirMensaje("Inicio Cifrar",Log.INFO);

      // certs keeps the same positions as aliases. A null alias leaves a null entry, while an
      // unknown alias throws with its name. Each alias is logged before lookup, so the log shows
      // which one failed.
      if (clase2)
      {
        almacen.getCertificados();
        X509Certificate certs[] = new X509Certificate[aliases.length];
        Log.escribirMensaje("Se cifra para los certificados con Alias:",Log.INFO);
        for (int i = 0; i < aliases.length; i++)
        {
          Log.escribirMensaje("\t" + aliases[i],Log.INFO);
          if (aliases[i] != null)
          {
            if ((certs[i] = almacen.getCertificado(aliases[i])) == null)
              throw new CifraFirmaException("No existe un certificado con el Alias='"+aliases[i]+"' en el almacen");
          }
        }
        cifrado = firmaycifra2.cifrar(arrayACifrar, certs);
      }
      else
      {
    	// Clase 1 ignores aliases and encrypts only for the logged-in user's own encryption
    	// certificate.
    	iaik.x509.X509Certificate certificado = almacenEntrust.getUser().getEncryptionCertificate();
    	X509Certificate[] certificados = new X509Certificate[1];
    	certificados[0] = certificado;
        User user = almacenEntrust.getUser();
        
        // The OP_ constants of FirmaYCifraClase1y2Entrust used in this class select the operation performed
        // by codifica.
        cifrado = firmaycifra1.codifica(user,arrayACifrar,FirmaYCifraClase1y2Entrust.OP_CIFRAR,certificados);
      }

      Log.escribirMensaje("Fin Cifrar",Log.INFO);
    }
    catch (UserNotLoggedInException e)
    {
      Log.escribirMensaje("Cifrar. Error al cifrar un fichero con certificado de clase 1, el usuario no esta logeado: "+
          e.getMessage(),Log.ERROR);
      throw new CifraFirmaException("Error al cifrar un fichero con certificado de clase 1, el usuario no esta logeado.",e);
    }
    catch (CifraFirmaException e)
    {
      throw e;
    }
    return cifrado;
  }


  /**
   * Clase 1 ignores alias and passCert and decodes with the logged-in user.
   */
  public byte[] descifrar(byte[] arrayCifrado, String alias,String passCert) throws CifraFirmaException
  {
    byte[] descifrado = null;

    try
    {
      Log.escribirMensaje("Inicio Descifrar",Log.INFO);
      if (!clase2)
      {
        descifrado = firmaycifra1.decodifica(almacenEntrust.getUser(),arrayCifrado);
      }
      else
      {
        descifrado = firmaycifra2.descifraDatos(arrayCifrado,alias,passCert);
      }
      Log.escribirMensaje("Fin Descifrar",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("Descifrar. Error al descifrar datos con certificado. "+e.getMessage(),Log.ERROR);
       throw e;
    }
    return descifrado;
  }

	 /**
	  * Only clase 1 can export. Clase 2 always throws.
	  */
	 public void exportarEPF(String ruta, int tipoCertificado) throws CifraFirmaException
	 {
		 if (!clase2) 
		 {
			 almacenEntrust.exportarEPF(ruta,tipoCertificado);			 
		 }
		 else
		 {
			 throw new CifraFirmaException("Error, no se puede exportar un certificado de clase 2 a P12");
		 }
	 }

  public byte[] firmarConContenido(byte[] arrayAFirmar, String[] alias, String[] passCerts) throws CifraFirmaException
  {
    byte[] firmado = null;

    try
    {
      Log.escribirMensaje("Inicio FirmarConContenido",Log.INFO);

      if (clase2)
      {
        // inicializarAlmacenes always sets almacen in clase 2, so null here means it was not
        // called.
        if (almacen == null)
          throw new CifraFirmaException("No se puede firmar con un certificado que solo contiene clave publica");
        X509Certificate cert[] = new X509Certificate[alias.length];

        for(int i=0;i<alias.length;i++){
            cert[i] = almacen.getCertificado(alias[i]);
        }

        // true keeps the content inside the signature. firmarSinContenido passes false.
        firmado = firmaycifra2.firmar(arrayAFirmar, cert, passCerts,true);
      }
      else
      {
    	// Clase 1 ignores alias and passCerts and signs with the user held by almacenEntrust.
    	iaik.x509.X509Certificate certificado = almacenEntrust.getUser().getEncryptionCertificate();
      	X509Certificate[] certificados = new X509Certificate[1];
      	certificados[0] = certificado;
        firmado = firmaycifra1.codifica(almacenEntrust.getUser(), arrayAFirmar, FirmaYCifraClase1y2Entrust.OP_FIRMAR,certificados);
      }
      Log.escribirMensaje("Fin FirmarConContenido",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("Error al firmarConContenido un fichero con certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
    catch (Throwable e)
    {
    	throw new CifraFirmaException("Error no reconocido."+e.getMessage(),e);
    }
    return firmado;
  }


  /**
   * Clase 2 passes a null password here. verificarFirmaYCifra passes the caller's password to the
   * same call.
   */
  public byte[] verificarConContenido(byte[] arrayAVerificar) throws CifraFirmaException
  {
    byte[] datos = null;

    try
    {
      Log.escribirMensaje("Inicio VerificarConContenido",Log.INFO);

      if (!clase2)
      {
        datos = firmaycifra1.decodifica(almacenEntrust.getUser(),arrayAVerificar);
      }
      else
        datos = firmaycifra2.verificar(arrayAVerificar,null);

      Log.escribirMensaje("Fin VerificarConContenido",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("VerificarConContenido. Error al verificarConContenido un fichero con certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
    return datos;
  }

  public byte[] firmarSinContenido(byte[] arrayAFirmar, String[] alias, String[] passCerts) throws CifraFirmaException
  {
    byte[] firmado = null;
    try
    {
      Log.escribirMensaje("Inicio firmaSinContenido",Log.INFO);
      if (clase2)
      {
        if (almacen == null)
          throw new CifraFirmaException("No se puede firmar con un certificado que solo contiene clave publica");
        X509Certificate cert[] = new X509Certificate[alias.length];
        for(int i=0;i<alias.length;i++){
            cert[i] = almacen.getCertificado(alias[i]);
        }
        firmado = firmaycifra2.firmar(arrayAFirmar, cert, passCerts,false);
      }
      else
      {
    	iaik.x509.X509Certificate certificado = almacenEntrust.getUser().getEncryptionCertificate();
      	X509Certificate[] certificados = new X509Certificate[1];
      	certificados[0] = certificado;
        firmado = firmaycifra1.codifica(almacenEntrust.getUser(), arrayAFirmar, FirmaYCifraClase1y2Entrust.OP_FIRMAR_EN_CLARO,certificados);
      }
      Log.escribirMensaje("Fin firmaSinContenido",Log.INFO);
    }
    catch (UserNotLoggedInException e)
    {
      throw new CifraFirmaException("Error al cifrar un fichero con certificado de clase 1, el usuario no esta logeado.",e);
    }
    return firmado;
  }

  /**
   * Clase 2 returns arrayEnClaro only when verificaFirmaSinContenido accepts the signature,
   * otherwise null. Clase 1 returns whatever decodifica produced. The Arrays.equals check below
   * only chooses the log message and never changes the returned value.
   */
  public byte[] verificarSinContenido(byte[] arrayAVerificar, byte[] arrayEnClaro) throws CifraFirmaException
  {
    byte[] datos = null;
    boolean correcto = false;

    try
    {
      Log.escribirMensaje("Inicio verificarSinContenido",Log.INFO);
      if (!clase2)
        datos = firmaycifra1.decodifica(almacenEntrust.getUser(),arrayAVerificar);
      else{
          correcto = firmaycifra2.verificaFirmaSinContenido(arrayAVerificar,arrayEnClaro);
          if(correcto)
              datos = arrayEnClaro;
      }
      if(datos != null && Arrays.equals(datos, arrayEnClaro)){
          Log.escribirMensaje("verificarSinContenido. La firma sin contenido es correcta.",Log.INFO);
          Log.escribirMensaje("Fin verificarSinContenido",Log.INFO);
      }else{
          Log.escribirMensaje("verificarSinContenido. La firma sin contenido no es correcta.",Log.INFO);
          Log.escribirMensaje("Fin verificarSinContenido",Log.INFO);
      }

    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("Error al verificarSinContenido un fichero con certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
    return datos;
  }

  public byte[] verificarFirmaYCifra(byte[] arrayAVerificar,String passCertCifra) throws CifraFirmaException
  {
    byte[] datos = null;

    try
    {
      Log.escribirMensaje("Inicio VerificarYDescifrar",Log.INFO);

      if (!clase2)
      {
        datos = firmaycifra1.decodifica(almacenEntrust.getUser(),arrayAVerificar);
      }
      else
        datos = firmaycifra2.verificar(arrayAVerificar,passCertCifra);

      Log.escribirMensaje("Fin VerificarYDescifrar",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("VerificarConContenido. Error al verificarConContenido un fichero con certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
    return datos;
  }

  /**
   * Clase 1 ignores certFirma and passFirma and resolves certCifra through almacen, not
   * almacenEntrust.
   */
  public byte[] firmaYCifra(byte[] arrayEntrada, String[] certFirma, String[] passFirma, String[] certCifra) throws CifraFirmaException
  {
    Log.escribirMensaje("Inicio firmaYCifra",Log.INFO);
    byte[] firmado = null;
    try
    {

      if (!clase2)
      {
    	X509Certificate certificados[] = new X509Certificate[certCifra.length];
        for(int i=0;i<certCifra.length;i++){
              certificados[i] = almacen.getCertificado(certCifra[i]);
        }
       firmado = firmaycifra1.codifica(almacenEntrust.getUser(), arrayEntrada ,FirmaYCifraClase1y2Entrust.OP_FIRMAR_Y_CIFRAR,certificados);
      }
      else
      {
        // certFirma and passFirma are passed on together, position by position.
        X509Certificate certfirma[] = new X509Certificate[certFirma.length];
        X509Certificate certcifra[] = new X509Certificate[certCifra.length];

        for(int i=0;i<certFirma.length;i++){
          certfirma[i] = almacen.getCertificado(certFirma[i]);
        }
        for(int i=0;i<certCifra.length;i++){
          certcifra[i] = almacen.getCertificado(certCifra[i]);
        }
      firmado = firmaycifra2.firmaycifra( arrayEntrada, certfirma, certcifra, passFirma);
      }

      Log.escribirMensaje("Fin firmaYCifra",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("\n\tError al firmarYCifrar un fichero con certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
    return firmado;
  }

  /**
   * Clase 2 only, because it uses firmaycifra2. The results for "V", "F", "C" and "FYC" are only
   * logged, never returned.
   */
  public void verificaProposito(String alias) throws CifraFirmaException{
    try
    {
      X509Certificate[] cert = new X509Certificate[1];
      cert[0] = almacen.getCertificado(alias);
      Log.escribirMensaje("verificaProposito operacion V ->" + firmaycifra2.verificaProposito(cert[0],"V") + "<-",Log.INFO);
      Log.escribirMensaje("verificaProposito operacion F" +  firmaycifra2.verificaProposito(cert[0],"F") + "<-",Log.INFO);
      Log.escribirMensaje("verificaProposito operacion C" +  firmaycifra2.verificaProposito(cert[0],"C") + "<-",Log.INFO);
      Log.escribirMensaje("verificaProposito operacion FYC" +firmaycifra2.verificaProposito(cert[0],"FYC") + "<-",Log.INFO);
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("\n\tError al verificarProposito de un certificado de clase 2: "+e.getMessage(),Log.ERROR);
      throw e;
    }
  }

 /**
  * Obtiene la clave privada del alias que le pasamos como parametro
  * @param alias
  * @return
  * @throws CifraFirmaException
  */
  public Key getClavePrivada(String alias, String pass ) throws CifraFirmaException
  {
    Key key = null;
    try {
      if (clase2)
      {
    	// With internetExplorer the given password is replaced by null.
    	if(this.internetExplorer){
    		key = almacen.getClavePrivada(alias, null); 
    	}
    	else
    		key = almacen.getClavePrivada(alias, pass);
      }
      else
      {

        // Clase 1 ignores alias and pass. It returns the private key for the verification
        // certificate, while getClavePublica returns the encryption certificate's key.
        key = almacenEntrust.getUser().getUserPrivateKey(almacenEntrust.getUser().getVerificationCertificate());

      }
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("\n\tError al obtener la clave privada del certificado. "+e.getMessage(),Log.ERROR);
      throw e;
    } catch (UserNotLoggedInException e) {
      throw new CifraFirmaException("Error al cifrar un fichero con certificado de clase 1, el usuario no esta logeado.",e);
    }
    return key;
  }

 /**
  * Obtiene la clave publica del alias que le pasamos como parametro
  * @param alias
  * @return la clave publica del alias
  * @throws CifraFirmaException
  */
  public Key getClavePublica(String alias) throws CifraFirmaException
  {
    Key key = null;
    KeyStore keyStore;
    try {
      if (clase2)
      {
        keyStore = almacen.getKeyStore();
        Certificate certificado=null;
        // alias must name a certificate in the chosen source, almacen or its keystore, since the
        // result is used directly.
        if(this.internetExplorer)
        	certificado = almacen.getCertificado(alias);
        else
        {
        	keyStore.aliases();
        	// KeyStore.getCertificate throws KeyStoreException if the keystore is not loaded, and
        	// that is wrapped below.
        	certificado = keyStore.getCertificate(alias);

        }
        key = certificado.getPublicKey();
      }
      else
      {

        key = almacenEntrust.getUser().getEncryptionCertificate().getPublicKey();
      }
    }
    catch (CifraFirmaException e)
    {
      Log.escribirMensaje("\n\tError al obtener la clave publica del certificado. "+e.getMessage(),Log.ERROR);
      throw e;
    } catch (KeyStoreException e) {
      throw new CifraFirmaException("Error al obtener la clave solicitada.",e);
    } catch (UserNotLoggedInException e) {
      throw new CifraFirmaException("Error al obtener la clave solicitada de clase 1, el usuario no esta logeado.",e);
	}

    return key;
  }

/**
 * Obtiene del certificado los siguientes datos: <br>
 * 1- Nombre <br>
 * 2- Apellido 1 <br>
 * 3- Apellido 2 <br>
 * 4- Numero de CC o DNI <br>
 * 5- Nombre organizacion <br>
 * 6- Pais
 * @param alias
 * @return
 * @throws CifraFirmaException
 */
  public String[] getDatos(String alias) throws CifraFirmaException
  {
    return UtilCertificados.getDatos(alias,this.clase2,this.internetExplorer,almacenEntrust,almacen);
  }

/**
 * Devuelve el DN del certificado
 * @param alias alias con el que se ha introducido el certificado en el almacen
 * @return String con el DN del certificado solicitado
 * @throws CifraFirmaException
 */
  public String getDN(String alias) throws CifraFirmaException
  {
    String dn = "";
	try {
	    if (clase2)
	    {
	      if(this.internetExplorer)
	      {
	    	  X509Certificate cert = almacen.getCertificado(alias);
		      return cert.getSubjectDN().toString();
	      }
	      else
	      {
		      // Goes through firmaycifra2, so inicializarFirmaCifra must have run first.
		      X509Certificate cert = firmaycifra2.alm.getCertificado(alias);
		      dn = cert.getSubjectDN().getName();
	      }
	    }
	    else
	    {
	      // Clase 1 ignores alias and returns the logged-in user's DN.
	      dn = almacenEntrust.getUser().getUserDN().getName();
	    }

	} catch (UserNotLoggedInException e) {
		throw new CifraFirmaException("Error al obtener el DN del certificado de clase 1, el usuario no esta logeado.",e);
	}
    return dn;
  }

/**
 * Obtiene un array con todos los certificados de los que se ha encontrado la cadena de confianza
 * @return Array de certificados con la cadena de confianza, el certificado firmante es el primero
 * @throws CifraFirmaException
 */
  public Certificate[] getCertificadosFirmante() throws CifraFirmaException
  {
    Certificate[] certs = null;

    if (clase2)
      certs=firmaycifra2.getCertificadosVerificacion();
    else
    {
      try
      {
        certs=firmaycifra1.certificadosFirma();
      }
      catch (CifraFirmaException e)
      {
        Log.escribirMensaje("\n\tError al obtener los certificados firmantes. "+e.getMessage(),Log.ERROR);
        throw e;
      }
    }
    return certs;

  }

  /**
   * Clase 2 only, and requires inicializarFirmaCifra to have run.
   */
  public CertYFecha[] getCertYFecha()
  {
    return firmaycifra2.getCertYFechaVerificacion();
  }

  /**
   * Inicializa y añade los proveedores de Entrust
   */
  public static void aniadirProveedoresEntrust(int tipo)
  {
    Log.escribirMensaje("Añadimos los proveedores de Entrust",Log.INFO);
    if (tipo == Almacen.ALMACEN_ENTRUST_EPF) {
	    if (Security.getProvider("Entrust") == null)
	      Security.addProvider(new Entrust());
	
	    if (Security.getProvider("IAIK") == null)
	      Security.addProvider(new IAIK());
    } else  if (tipo == Almacen.ALMACEN_ENTRUST_TARJETA) {
	    if (Security.getProvider("EntrustPKCS11") == null)
	        Security.addProvider(new EntrustPKCS11());

	    if (Security.getProvider("IAIK") == null)
	      Security.addProvider(new IAIK());    	
    }
  }

  /**
   * The flag reaches firmaycifra2 immediately if it already exists. Otherwise it is read when
   * inicializarFirmaCifra builds the objects. firmaycifra1 only gets the value at construction, so
   * setting it afterwards does not reach clase 1.
   */
  public void setComprobarCertificado(boolean b)
  {
    this.comprobarCertificado = b;
    if ((firmaycifra2 != null))
    {
      firmaycifra2.setVerificarCertificado(b);
    }
  }

  /**
   * Read only when inicializarAlmacenes builds the Almacen. Changing it afterwards does not affect
   * an existing store until the stores are initialised again.
   */
  public void setComprobarProposito(boolean b)
  {
    this.comprobarProposito = b;
  }

  /**
   * Read when the Almacen is built and also at call time by getClavePrivada, getClavePublica and
   * getDN, where it switches lookups away from the keystore.
   */
  public void setInternetExplorer(boolean b)
  {
    this.internetExplorer = b;
  }

  /**
   * Read only by inicializarAlmacenes, for the store type and the Almacen constructor, so set it
   * before that call.
   */
  public void setTarjeta(boolean b){
	  this.tarjeta = b;
  }

  public String getAliasConDn(String dn) throws CifraFirmaException
  {
    return almacen.getAliasConDN(dn);
  }

  public boolean validaCertificados(Certificate[] cert) throws CifraFirmaException{
      return firmaycifra2.validaCertificados(cert);
  }

  /**
   * Takes Implementation-Version from the package manifest, or "1.00" when it is absent.
   */
  private void escribirVersion(){
    String local_version = "1.00";
    Package pa = getClass().getPackage();
    if(pa.getImplementationVersion()!=null)
      local_version = pa.getImplementationVersion();
    Log.escribirMensaje("Version APICifraFirma="+local_version,Log.INFO);
  }


}
