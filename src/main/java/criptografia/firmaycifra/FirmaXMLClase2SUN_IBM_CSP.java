/*
 * Signs XML DOM documents in detached, enveloped or enveloping form, and verifies every Signature
 * element found in a document. Signing runs from the firmar overloads, which parse a file if
 * needed, through firmarDocument, which dispatches on the signature type, to a firmarXxx method;
 * that method clones the input, merges a Signature template via addPlantillaXxx, reparses the
 * result with replicate, then inserts KeyInfo and signs with a key taken from either an Almacen
 * keystore or an Entrust user. Verification resolves each signature's key from its KeyInfo,
 * validates the carried certificates through the FirmaYCifra classes, and records them in two
 * lists that the getters read afterwards. The template paths, the rutasOrigen flag, which store
 * was supplied and bVerificarCertificado are shared by both paths.
 */
package criptografia.firmaycifra;

import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.ibm.dom.util.StandardErrorHandler;
import com.ibm.xml.dsig.KeyInfo;
import com.ibm.xml.dsig.SignatureContext;
import com.ibm.xml.dsig.SignatureStructureException;
import com.ibm.xml.dsig.Validity;
import com.ibm.xml.dsig.XSignatureException;
import com.ibm.xml.dsig.util.AdHocIDResolver;
import com.ibm.xml.dsig.util.DOMParserNS;

import criptografia.almacen.Almacen;
import criptografia.almacen.AlmacenEntrust;
import criptografia.exception.CifraFirmaException;
import criptografia.exception.NotIdentifierException;
import criptografia.utiles.Cadenas;
import criptografia.utiles.CertYFecha;
import criptografia.utiles.Log;
import criptografia.utiles.UtilDOM;
import criptografia.utiles.UtilFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Firma y verificacion de documentos XML con certificados Clase 1 (Entrust) y Clase 2
 *
 */
public class FirmaXMLClase2SUN_IBM_CSP{

/**
 * Signature type codes. The constructors and setRutaPlantilla use them to choose which template
 * path to replace, and firmarDocument uses them to choose the signing method. Any other value
 * replaces the detached template there, but makes firmarDocument return null.
 */
public final static int TIPO_DETACHED = 0;
public final static int TIPO_ENVELOPED = 1;
public final static int TIPO_ENVELOPING = 2;

/**
 * Template locations. While rutasOrigen is true they are loaded as classpath resources; once any
 * path is set through a constructor or setRutaPlantilla, all three are read as file-system paths,
 * including the defaults left unchanged.
 */
public String rutaFichPlantillaDetached = "plantillas/RSADetached.xml";
public String rutaFichPlantillaEnveloped = "plantillas/RSAenveloped.xml";
public String rutaFichPlantillaEnveloping = "plantillas/RSAenveloping.xml";
/**
 * Prefix for generated Ids. getIdFirma appends System.currentTimeMillis(), for example "SGI" plus
 * 1234567890123 gives "SGI1234567890123".
 */
public String prefijoIDFirma = "SGI";
/**
 * When non-null, signing reads the certificate and private key from this store by alias, and
 * verification validates certificates through FirmaYCifraClase2SUN_IBM_CSP; when null, both fall
 * back to the Entrust path.
 */
private Almacen almacen = null;
/**
 * Passed on to the FirmaYCifraClase2SUN_IBM_CSP validator built during verification.
 */
private Almacen almacenCas = null;
/**
 * Forwarded to the Clase2 validator and gates the per-certificate loop on the Entrust path; true
 * by default and changed through setVerificarCert.
 */
private boolean bVerificarCertificado = true;
/**
 * True until any custom template path is set, and never set back to true; selects classpath
 * loading over file-system loading in every addPlantilla method.
 */
private boolean rutasOrigen = true;
/**
 * Filled by printX509DataInfo during verification and recreated at the start of each
 * verificar(Document) call; null until the first verification, so the getters need verificar to
 * have run first.
 */
private ArrayList certificadosFirma = null;
/**
 * Parallel to certificadosFirma: one CertYFecha per certificate, pairing it with the signing date
 * read from the signed node's timestamp attribute (possibly null).
 */
private ArrayList certYFecha = null;
private String fecha;

/**
 * ERROR_NO_FIRMA is thrown by verificar as an unchecked RuntimeException when the document has no
 * Signature element; the other messages are public constants available to callers.
 */
public static final String ERROR_NO_FIRMA = "Error: El documento especificado no contiene elementos firmados.";
public static final String ERROR_ELEMENTOS_NO_VALIDOS = "Error: Los elementos firmados no son validos.";

public static final String ERROR_CONTENIDO_MODIFICADO = "Error: El contenido ha sido modificado.";
public static final String ERROR_ARCHIVO_INCORRECTO = "Error: Formato de archivo incorrecto.";
public static final String ERROR_PROPOSITO_NO_FIRMA = "Error: El certificado del signatario no tiene propositos de uso para Firma Digital.";

public static final String ERROR_CERTIFICADO_INVALIDO = "Error: Certificado inválido.";
public static final String ERROR_CERTIFICADO_NO_VIGOR = "Error: El Certificado no ha entrado en vigor.";
public static final String ERROR_CERTIFICADO_CADUCADO = "Error: El Certificado está caducado.";
/**
 * Thrown by printX509DataInfo on the Entrust path when a certificate check returns true.
 */
public static final String ERROR_CERTIFICADO_REVOCADO = "Error: El certificado está revocado.";


public static final String WARNING_ACCESO_CRL = "Warning: No se puede acceder al punto de distribución de la CRL: ";
public static final String WARNING_FIRMA_NO_VALIDA = "Warning: La firma digital no es válida en el ámbito de la Seguridad Social.";

/**
 * Set only by the Entrust constructors; the signing methods use it only when almacen is null.
 */
AlmacenEntrust almacenEntrust = null;

/**
 * Keeps the default templates, loaded from the classpath.
 */
public FirmaXMLClase2SUN_IBM_CSP (Almacen almacen, Almacen almacenCas){
  this.almacen = almacen;
  this.almacenCas = almacenCas;    
}


/**
 * Replaces one template path, chosen by tipo, and switches all template loading to the file
 * system; an unknown tipo replaces the detached path.
 */
public FirmaXMLClase2SUN_IBM_CSP (Almacen almacen, Almacen almacenCas, String rutaFichPlantilla, int tipo){
  this.almacen = almacen;  
  this.almacenCas = almacenCas;  
  rutasOrigen = false;
  switch (tipo){
    case TIPO_DETACHED:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPED:
        rutaFichPlantillaEnveloped = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPING:
        rutaFichPlantillaEnveloping = rutaFichPlantilla;
        break;    

    default:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;      
  }
}


/**
 * Entrust variant: almacen stays null, so signing uses the logged-in Entrust user's key and
 * verification takes the FirmaYCifraClase1y2Entrust branch.
 */
public FirmaXMLClase2SUN_IBM_CSP (AlmacenEntrust almacen, Almacen almacenCas){
  this.almacenEntrust = almacen;
  this.almacenCas = almacenCas;  
}  

/**
 * Entrust variant with a custom template; same tipo rules and the same file-system switch as the
 * Almacen constructor with a template path.
 */
public FirmaXMLClase2SUN_IBM_CSP (AlmacenEntrust almacen, Almacen almacenCas, String rutaFichPlantilla, int tipo){
  this.almacenEntrust = almacen;
  this.almacenCas = almacenCas;  
  rutasOrigen = false;
  switch (tipo){
    case TIPO_DETACHED:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPED:
        rutaFichPlantillaEnveloped = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPING:
        rutaFichPlantillaEnveloping = rutaFichPlantilla;
        break;    

    default:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;       
  }
}

/**
 * Same effect as the template constructors, applied after construction; the switch to file-system
 * paths cannot be undone.
 */
public void setRutaPlantilla(String rutaFichPlantilla, int tipo){    
  rutasOrigen = false;
  switch (tipo){
    case TIPO_DETACHED:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPED:
        rutaFichPlantillaEnveloped = rutaFichPlantilla;
        break;    
    case TIPO_ENVELOPING:
        rutaFichPlantillaEnveloping = rutaFichPlantilla;
        break;    
    default:
        rutaFichPlantillaDetached = rutaFichPlantilla;
        break;      
  }
}


/**
 * Logs the target, the Id and the Reference URI used for a signature; an empty target is shown as
 * the whole document and an empty Id as none.
 */
private void displayResultado(String elemAFirmar, String identificadorDeFirma, String nuevaURI)  {
    if (Cadenas.esVacia(elemAFirmar))
      elemAFirmar = "Todo el documento";
    if (Cadenas.esVacia(identificadorDeFirma))
      identificadorDeFirma = "Ninguno";
    Log.escribirMensaje(new StringBuffer("\tElemento a firmar: ").append(elemAFirmar).toString(), Log.INFO);
    Log.escribirMensaje(new StringBuffer("\tIdentificador del elemento a firmar: ").append(identificadorDeFirma).toString(), Log.INFO);
    Log.escribirMensaje(new StringBuffer("\tFirmando URI: ").append(nuevaURI).toString(), Log.INFO);
  }


 /**
  * Two calls within the same millisecond return the same Id.
  */
 private String getIdFirma(){
  return new StringBuffer(String.valueOf(prefijoIDFirma)).append(System.currentTimeMillis()).toString();
 }

/**
 * Parses the file with the namespace-aware builder from DOMParserNS, closes the stream in finally,
 * then delegates to verificar(Document); any open or parse failure is wrapped in a
 * CifraFirmaException naming the path.
 */
public boolean verificar(String ficheroEntrada) throws CifraFirmaException {
  InputStream is = null;
  Document doc = null;
  try {
      is = new FileInputStream(ficheroEntrada);
      if (is == null) {
          is = System.in;
      }

      InputSource isrc = new InputSource(is);
      DocumentBuilder builder = DOMParserNS.createBuilder();
      doc = builder.parse(isrc);
  } catch (Exception e){
     String mensaje = new StringBuffer("Error al verificar la firma del fichero con path '").append(ficheroEntrada).append("'.").toString();
     throw new CifraFirmaException(mensaje, e);
  } finally {
    UtilFile.closeStream(is);
  }
  return verificar(doc);
}


/**
 * Checks every Signature element in document order and returns true only if each one checked has
 * core validity. Per signature, it finds the signed node through the Reference URI to read a
 * timestamp, resolves the key from KeyInfo, and fails with an exception on the first invalid
 * reference or SignedInfo.
 */
public boolean verificar(Document doc) throws CifraFirmaException {

    // Recreated here so the getters report only the certificates met in this call.
    certificadosFirma = new ArrayList();
    certYFecha = new ArrayList();

    // Stays null throughout, so every signature goes through the KeyInfo-based verify overload.
    Key key = null;

    // getElementsByTagName matches the qualified tag name, so only elements written exactly as
    // Signature are found; a prefixed form such as ds:Signature is not.
    NodeList nodeList = doc.getElementsByTagName("Signature");
    Validity validity = null;
    boolean correctas = true;

    if (nodeList.getLength() == 0) {
        throw new RuntimeException(ERROR_NO_FIRMA);
    }

    // The update expression runs after each body, so correctas holds the core validity of the
    // signature just checked, and the loop stops after the first invalid one.
    for (int j = 0; j < nodeList.getLength() && correctas; j++, correctas = validity.getCoreValidity()) {
        SignatureContext sigContext = new SignatureContext();
        // A fresh context per signature; the resolver lets same-document URIs such as "#SGI123"
        // find the element carrying that Id.
        sigContext.setIDResolver(new AdHocIDResolver(doc));
        Element signature = (Element) nodeList.item(j);
        Element keyInfoElement = KeyInfo.searchForKeyInfo(signature);

        // Uses the URI of the first Reference and keeps the text after the last '#': "#SGI123"
        // gives "SGI123", and "doc.xml#A1" gives "A1".
        String id_Firmado = UtilDOM.getAttributeValue(UtilDOM.getElement("Reference", signature), "URI");
        id_Firmado = id_Firmado.substring(id_Firmado.lastIndexOf("#") + 1);
        NodeList list2 = doc.getElementsByTagName("*");
        Node nodoFirmado = null;

        // Scans every element and takes the first one, in document order, whose Id attribute
        // equals the referenced Id.
        for (int h = 0; h < list2.getLength(); h++) {
            String id = UtilDOM.getAttributeValue(list2.item(h), "Id");
            if (id != null && id.equals(id_Firmado)) {
                nodoFirmado = list2.item(h);
                break;
            }
        }
        
        // The signing date comes from the signed node's timestamp attribute; it stays null when no
        // node matched or the attribute is absent, and certificates are then validated without a
        // date.
        String fecha = null;
        if (nodoFirmado != null) {
            fecha = UtilDOM.getAttributeValue(nodoFirmado, "timestamp");
        }

        if (key != null) {
            validity = verify(sigContext, signature, key);
        } else {
            validity = verify(sigContext, signature, keyInfoElement, fecha);
        }

        // Null comes back only when the signature has no KeyInfo element.
        if (validity == null) {
            throw new CifraFirmaException("La firma no contiene la informacion del firmante.");
        } else {

            Log.escribirMensaje("\n\tElementos firmados:", Log.INFO);

// Imprimimos que referencias aparecen en el documento

            for (int i = 0; i < validity.getNumberOfReferences(); i++) {
                // The first invalid reference is logged and thrown, so later references and
                // signatures are not checked.
                if (!validity.getReferenceValidity(i)) {
                    Log.escribirMensaje(new StringBuffer("\t\tURI [").append(i).append("] = \"").append(validity.getReferenceURI(i)).append("\"").toString(), Log.ERROR);
                    Log.escribirMensaje((new StringBuffer("\t\tError: ")).append(validity.getReferenceMessage(i)).toString(), Log.ERROR);
                    throw new CifraFirmaException((new StringBuffer("Error: ")).append(validity.getReferenceMessage(i)).toString());
                } else
                    Log.escribirMensaje(new StringBuffer("\t\tURI [").append(i).append("] = \"").append(validity.getReferenceURI(i)).append("\"\t OK").toString(), Log.INFO);
            }


// Imprimir el estado del Signed info
            if (!validity.getSignedInfoValidity()) {
                Log.escribirMensaje((new StringBuffer("Error: Los elementos firmados no son validos. ")).append(validity.getSignedInfoMessage()).toString(), Log.INFO);
                // Throws after logging, so an invalid SignedInfo ends verification even when the
                // references were valid.
                throw new CifraFirmaException((new StringBuffer("Error: Los elementos firmados no son validos. ")).append(validity.getSignedInfoMessage()).toString());
            } else {
                Log.escribirMensaje("Los elementos firmados son validos", Log.INFO);
            }
        }
    }

    return correctas;
}


/**
 * Delegates to the IBM library with an already chosen key.
 */
private Validity verify(SignatureContext sigContext, Element signature, Key key){
    return sigContext.verify(signature, key);
}

/**
 * Resolves the verification key from KeyInfo and validates the carried certificates. KeyValue is
 * taken first; the first X509Data or X509Data RetrievalMethod key then replaces it, and later ones
 * no longer replace a certificate key. Every X509Data is still passed to printX509DataInfo, so all
 * of its certificates are validated and recorded.
 */
private Validity verify(SignatureContext sigContext,
                        Element signature, Element keyInfoElement, String fecha) throws CifraFirmaException{
    if (keyInfoElement == null) {
        return null;
    }

    Key key = null;
    Date fechaFirma = null;
    try{
        // The timestamp is read as milliseconds since the epoch, e.g. "1234567890123"; a value
        // that is not numeric is only logged and the date stays null.
        if (fecha != null && !fecha.equals("")) {
            fechaFirma = new Date(Long.parseLong(fecha));
        }
    } catch (Exception e){
        //El valor de timestamp no es valido
        Log.escribirMensaje("El valor de timestamp no es valido.", Log.INFO);
    }
    try {
        KeyInfo keyInfo = new KeyInfo(keyInfoElement);
// KeyValue
        Key keyInKeyValue = keyInfo.getKeyValue();
        if (keyInKeyValue != null) {
            Log.escribirMensaje("\tLa firma contiene un elemento de tipo KeyValue", Log.DEBUG);
            // key is always null at this point, so any KeyValue key is taken.
            if (key == null) {
                key = keyInKeyValue;
            }
        }


// X509Data
        KeyInfo.X509Data[] x5data = keyInfo.getX509Data();
        if (x5data != null && x5data.length > 0) {
            Log.escribirMensaje("\tLa firma contiene uno o más elementos X509Data.", Log.INFO);
            for (int i = 0; i < x5data.length; i++) {
                // Called for every X509Data even when its key is not used, so a failed certificate
                // check in any of them aborts verification.
                Key xkey = printX509DataInfo(x5data[i], fechaFirma);
                // Solo podemos verificar una firma usando uno de los certificados presentes en la ubicacion indicada,
                // el que se ha validado, y no la clave de KeyValue.
                if (key == null || key == keyInKeyValue) {
                    key = xkey;
                }
            }
        }

// Retrieval Method
        Element[] retrievals = keyInfo.getRetrievalMethods();

        if (retrievals != null && retrievals.length > 0) {
            Log.escribirMensaje("\tLa firma contiene uno o más elemntos de tipo RetrievalMethod.", Log.INFO);

            for (int i = 0; i < retrievals.length; i++) {
                String type = retrievals[i].getAttribute("Type");
                Log.escribirMensaje(new StringBuffer("Type: ").append(type).toString(), Log.DEBUG);

                // Only RetrievalMethod entries of the X509Data type are followed; the context's
                // retrieve call fetches the referenced data.
                if (type.equals("http://www.w3.org/2000/09/xmldsig#X509Data")) {
                    KeyInfo.X509Data x5d = (KeyInfo.X509Data) sigContext.retrieve(retrievals[i]);
                    Key xkey = printX509DataInfo(x5d, fechaFirma);
                    if (key == null || key == keyInKeyValue) {
                        Log.escribirMensaje("Utiliza una clave para cada elemento de tipo RetrievalMethod.", Log.DEBUG);
                        key = xkey;
                    }
                }
            }
        }

        // If no KeyValue, X509Data or X509Data RetrievalMethod was present, key is still null when
        // passed to the library.
        return verify(sigContext, signature, key);

    } catch (XSignatureException e) {
        String mensaje = "Error al verificar. No se pudo verificar la firma.";
        throw new CifraFirmaException(mensaje, e);
    }
}


/**
 * Records each certificate with the signing date, validates the chain through the store-specific
 * class, and returns the public key of the first certificate in the X509Data.
 */
private Key printX509DataInfo(KeyInfo.X509Data x5data, Date firmaFecha) throws CifraFirmaException{

    Key key = null;
    X509Certificate[] certificados = x5data.getCertificates();
    Certificate []certificados1 = new Certificate[certificados.length];
    for (int i = 0; i < certificados.length; i++) {

        certificados1[i] = certificados[i];
        // Appended to both lists without removing duplicates, so a certificate present in several
        // X509Data elements is listed several times.
        certificadosFirma.add(certificados[i]);
        certYFecha.add(new CertYFecha (certificados[i], firmaFecha));
    }

    FirmaYCifraClase2SUN_IBM_CSP fyc2 = null;
    FirmaYCifraClase1y2Entrust fyc1 = null;
    
    // With a store, the Clase2 class is built with the store, the CA store and the verification
    // flag, and checks the whole array against the signing date. Without one, the Entrust class is
    // used.
    if (almacen != null){
      fyc2 = new FirmaYCifraClase2SUN_IBM_CSP(almacen, almacenCas, "", "", 0, bVerificarCertificado);
      fyc2.validaCertificados(certificados1, firmaFecha);
    }else{
      fyc1 = new FirmaYCifraClase1y2Entrust("","","0");
      if (fyc1 == null){
        throw new CifraFirmaException("No se puede obtener la clave privada del certificao Entrust para realizar la firma.");
      }    
      // Runs only when verification is enabled; a true result for any certificate is reported as
      // ERROR_CERTIFICADO_REVOCADO.
      for (int i = 0; bVerificarCertificado && i < certificados.length; i++) {
        if (fyc1.validaCertificado(certificados[i])) {
          throw new CifraFirmaException(ERROR_CERTIFICADO_REVOCADO);
        }
      }
    }

    // The first certificate supplies the key, so certificate order inside the X509Data decides
    // which key verifies the signature.
    key = certificados1[0].getPublicKey();
    return key;
}

/**
 * Copies the certificates recorded by the last verification into a typed array, in the order they
 * were processed across all signatures.
 */
public X509Certificate[] getCertificadosVerificacion(){
  int count = certificadosFirma.size();
  X509Certificate []certs = new X509Certificate[count];
  for (int i=0; i<count; i++){
    certs[i] = (X509Certificate)certificadosFirma.get(i);
  }
  return certs;
}

/**
 * Same as getCertificadosVerificacion, but each entry pairs a certificate with the signing date
 * used to validate it.
 */
public CertYFecha[] getCertYFechaVerificacion(){
  int count = certYFecha.size();
  CertYFecha []certs = new CertYFecha[count];
  for (int i=0; i<count; i++){
    certs[i] = (CertYFecha)certYFecha.get(i);
  }
  return certs;
}

/**
 * nodoAFirmar is a path string in the form read by UtilDOM.BuscaNodoEnPath, for example "[root]";
 * nodoContenedor defaults to null, so enveloping uses the template's dsig:Object.
 */
public Document firmar(String alias, String password, String ficheroAFirmar, String nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri) throws CifraFirmaException{
  return firmar(alias, password, ficheroAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, null);
}

/**
 * Parses the input file with parse before signing, so parse errors surface as CifraFirmaException.
 */
public Document firmar(String alias, String password, String ficheroAFirmar, String nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  
   Document documentoAFirmar = parse(ficheroAFirmar); 
   return firmar(alias, password, documentoAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, nodoContenedor); 
}

/**
 * Node-target variant; the node is turned into a path string by the firmarXxx Node overloads.
 */
public Document firmar(String alias, String password, String ficheroAFirmar, Node nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri) throws CifraFirmaException{
  return firmar(alias, password, ficheroAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, null);
}

public Document firmar(String alias, String password, String ficheroAFirmar, Node nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  
   Document documentoAFirmar = parse(ficheroAFirmar); 
   return firmar(alias, password, documentoAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, nodoContenedor); 
}

public Document firmar(String alias, String password, String ficheroAFirmar, String ficheroFirmado, int tipoFirma, String uri) throws CifraFirmaException{
  
   return firmar(alias, password, ficheroAFirmar, ficheroFirmado, tipoFirma, uri, null); 
}

public Document firmar(String alias, String password, String ficheroAFirmar, String ficheroFirmado, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  
   String nodoAFirmar = null;
   Document documentoAFirmar = parse(ficheroAFirmar); 
   return firmar(alias, password, documentoAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, nodoContenedor); 
}

public Document firmar(String alias, String password, Document documentoAFirmar, Object nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri) throws CifraFirmaException{
  return firmar(alias, password, documentoAFirmar, nodoAFirmar, ficheroFirmado, tipoFirma, uri, null);
}

/**
 * Dispatches on the runtime type of nodoAFirmar: a Node or a String is signed; any other value,
 * null included, leaves the result null.
 */
public Document firmar(String alias, String password, Document documentoAFirmar, Object nodoAFirmar, String ficheroFirmado, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  
   Document documentoFirmado = null;
   
   if (nodoAFirmar instanceof Node){
      documentoFirmado = firmarDocument(alias, password, documentoAFirmar, (Node)nodoAFirmar, tipoFirma, uri, nodoContenedor); 
   }else if (nodoAFirmar instanceof String){
      documentoFirmado = firmarDocument(alias, password, documentoAFirmar, (String)nodoAFirmar, tipoFirma, uri, nodoContenedor); 
   }         
      
   // The signed document is written only when a non-empty output path is given, and it is returned
   // either way.
   if (ficheroFirmado != null && !ficheroFirmado.equals("")){
      escribirDocument(documentoFirmado, ficheroFirmado);
   }
 
   return documentoFirmado;  
}

/**
 * Uses the namespace-aware builder from DOMParserNS with a StandardErrorHandler; configuration,
 * I/O and SAX failures are all wrapped with the same message.
 */
public Document parse(String nombreFichero) throws CifraFirmaException 
{
  try{    
    DocumentBuilder builder = DOMParserNS.createBuilder();
    builder.setErrorHandler(new StandardErrorHandler());
    return builder.parse(nombreFichero);
  }catch (ParserConfigurationException e){
    String mensaje = "Error al parsear el documento.";
    throw new CifraFirmaException(mensaje, e);    
  }catch (IOException e){
    String mensaje = "Error al parsear el documento.";
    throw new CifraFirmaException(mensaje, e);        
  }catch (SAXException e){
    String mensaje = "Error al parsear el documento.";
    throw new CifraFirmaException(mensaje, e);      
  }
}


/**
 * Serializes through SignatureUtil.printDocument into a new file, replacing any existing one; the
 * stream is closed in finally even when opening fails.
 */
public void escribirDocument(Document document, String pathFichero) throws CifraFirmaException {
  OutputStream osEnt = null;
  try{
    osEnt = new FileOutputStream(pathFichero);
    SignatureUtil.printDocument(document, osEnt);
  }catch (FileNotFoundException e){
    String mensaje = "Error al guardar el documento.";
    throw new CifraFirmaException(mensaje, e);    
  } finally {
    UtilFile.closeStream(osEnt);
  }
}

/**
 * Builds a detached signature. With an empty uri, the template's Signature is placed inside a copy
 * of the original and references a node in it by Id. With a non-empty uri, the returned document
 * is the template alone, referencing that external URI.
 */
public Document firmarDetached(String alias, String pwd, Document original,
String nodoAFirmar, String uri) throws CifraFirmaException {

  try{
    // Two clones: the first receives the template edits, and the second stays unchanged to host
    // the Signature when uri is empty.
    Document documentoAFirmar = UtilDOM.cloneDocument(original);
    Document documentoAFirmar2 = UtilDOM.cloneDocument(original);

    // If the target node is itself a Signature with Id "Signature3", the new Id is "Signature4"; a
    // suffix that is not numeric gives "Signature1"; otherwise buscarIdSignature picks the next
    // free number.
    String id = esSignature(nodoAFirmar,UtilDOM.cloneDocument(original));

    if (id != null && !id.equals("")){
      try{
        int iId = Integer.parseInt(id.substring("Signature".length()));
        iId++;
        id = new StringBuffer("Signature").append(String.valueOf(iId)).toString();
      }catch(NumberFormatException e){
        Log.escribirMensaje("El id no es un numero, asi que el id de la nueva firma es '1'", Log.INFO);
        id = "Signature1";
      }
    }else{
      id = buscarIdSignature(UtilDOM.cloneDocument(original));
    }

    Document auxiliar = null;

    if (uri.equals("")){
      auxiliar = addPlantillaDetached(documentoAFirmar, nodoAFirmar, id);
    }else{
      auxiliar = addPlantillaDetached(documentoAFirmar, nodoAFirmar, uri, id);
    }

    // Signing continues on this reparsed copy, not on auxiliar, so later edits to auxiliar do not
    // reach the signed result.
    documentoAFirmar = replicate(auxiliar);

    UtilDOM.BuscaPrimerNodoEnPath(auxiliar.getDocumentElement(),"DigestValue");

    if (uri.equals("")){
      // The template root is added under the root element of the untouched clone, with the new Id
      // passed to UtilDOM.addNode, and the result is reparsed again before signing.
      UtilDOM.addNode(documentoAFirmar2.getDocumentElement(),documentoAFirmar.getDocumentElement(),id );
      documentoAFirmar = replicate(documentoAFirmar2);
    }

    X509Certificate cert = null;
    Key key = null;

    // The store takes precedence over Entrust: the certificate and private key come from the store
    // by alias, or from the Entrust user's verification certificate and signing key; with neither,
    // both stay null.
    if (almacen != null){
      KeyStore keystore = almacen.getKeyStore();
      cert = (X509Certificate) keystore.getCertificate(alias);
      key = almacen.getClavePrivada(alias, pwd);
    }else if (almacenEntrust != null){
      cert = almacenEntrust.getUser().getVerificationCertificate();
      key = (Key)almacenEntrust.getUser().getSigningKey();
    }

    NodeList list = documentoAFirmar.getElementsByTagName("Signature");

    AdHocIDResolver idResolver = new AdHocIDResolver(documentoAFirmar);
    SignatureContext sigContext = new SignatureContext();
    sigContext.setIDResolver(idResolver);

      if (list == null) {
          Log.escribirMensaje("\tERROR: No se han seleccionado elementos para firmar.", Log.ERROR);
      }

    // One KeyInfo built from the signer's certificate is inserted into each Signature that gets
    // signed.
    KeyInfo keyInfo = SignatureUtil.createKeyInfo(cert);

    for (int i = 0; i < list.getLength(); i++){
      Element signatureElement = (Element) list.item(i);
      String value = UtilDOM.getAttributeValue(signatureElement, "Id");

      // Only the Signature whose Id matches the new Id, ignoring case, is signed, so existing
      // signatures are left as they are. With an external uri, Signature elements without an Id
      // are signed too, which covers a template left without an Id when nodoAFirmar is empty.
      if((value != null) && (value.equalsIgnoreCase(id))){
        keyInfo.insertTo(signatureElement);
        sigContext.setIDResolver(idResolver);
        sigContext.sign(signatureElement, key);
      }else if(value == null && !uri.equals("")){
        keyInfo.insertTo(signatureElement);
        sigContext.sign(signatureElement, key);
      }
    }


    return documentoAFirmar;

  }catch (KeyStoreException e){
    String mensaje = "Error al firmar en detached. El acceso al almacen ha provocado un fallo.";
    throw new CifraFirmaException(mensaje, e);
  }catch (NotIdentifierException e){
    String mensaje = "Error al firmar en detached. No existe el identificador de la firma.";
    throw new CifraFirmaException(mensaje, e);
  }catch (UserNotLoggedInException e) {
    String mensaje = "Error al firmar en detached. No se puede aceder al usuario.";
    throw new CifraFirmaException(mensaje, e);
  }catch(SignatureStructureException e){
    String mensaje = "Error al firmar en detached. La estructura de la firma no se ha echo de forma correcta.";
    throw new CifraFirmaException(mensaje, e);
  }catch (XSignatureException e){
    String mensaje = "Error al firmar en detached. No se pudo realizar la firma del XML.";
    throw new CifraFirmaException(mensaje, e);
  }
}

/**
 * Returns the Id of the target node when that node is a Signature, otherwise "". The node's string
 * form loses its first and last characters, keeps the text after the last comma, and is cut at the
 * first space; a form such as "[x, Signature y]" reduces to "Signature".
 */
private static String esSignature(String nodoAFirmar, Document auxiliar)
throws CifraFirmaException {
  String idPrevio = "";
  String nombreNodo = UtilDOM.getStringNode(UtilDOM.BuscaNodoEnPath(auxiliar,nodoAFirmar));
  nombreNodo = nombreNodo.substring(1,nombreNodo.length()-1);

  while (nombreNodo.indexOf(",") != -1){
    nombreNodo = nombreNodo.substring(nombreNodo.indexOf(",")+1).trim();
  }

  if (nombreNodo.indexOf(" ") != -1){
   nombreNodo = nombreNodo.substring(0,nombreNodo.indexOf(" ")).trim();
  }

  if (nombreNodo.equals("Signature")){
    idPrevio = UtilDOM.getAttributeValue(UtilDOM.BuscaNodoEnPath(auxiliar,nodoAFirmar), "Id");
  }

  return idPrevio;
}

/**
 * Returns "Signature1" when no Signature element exists. Ids not starting with "Signature" are
 * ignored, and a suffix that is not numeric, as in the bare "Signature", is skipped by the catch.
 * Example: Ids Signature1 then Signature4 give Signature2, then Signature5.
 */
private static String buscarIdSignature(Document auxiliar)
throws CifraFirmaException {
  NodeList list = auxiliar.getElementsByTagName("Signature");

  String id = "Signature1";
  String auxId = null;

  if (list == null) {
      Log.escribirMensaje("\tERROR: No se han seleccionado elementos para firmar.", Log.ERROR);
  }

  for (int i = 0; i < list.getLength(); i++){
    auxId = UtilDOM.getAttributeValue(list.item(i),"Id");

    // El id nuevo sigue al mayor "SignatureN" que ya haya, para no coincidir con ninguno.
    try{
      if (auxId != null && auxId.startsWith("Signature")){
        int iId = Integer.parseInt(auxId.substring("Signature".length()));
        if (iId >= Integer.parseInt(id.substring("Signature".length()))){
          id = new StringBuffer("Signature").append(String.valueOf(iId + 1)).toString();
        }
      }
    }catch(NumberFormatException e){
      if (id == null){
        id = "Signature1";
      }
    }

  }

  return id;
}

/**
 * Converts the node to its path string with UtilDOM.getStringNode and signs through the String
 * overload, as the other Node overloads do.
 */
public Document firmarDetached(String alias, String pwd, Document original,
Node nodoAFirmar, String uri) throws CifraFirmaException {
  String nodoString = UtilDOM.getStringNode(nodoAFirmar);
  return firmarDetached(alias,pwd,original,nodoString,uri);
}


/**
 * Builds an enveloped signature: the template is appended under the clone's root, its Reference
 * points to the target node's Id, and after reparsing only the Signature carrying the computed Id
 * is signed. The new Id is chosen by the same rules as in firmarDetached.
 */
public Document firmarEnveloped(String alias, String pwd, Document original,
 String nodoAFirmar) throws CifraFirmaException{

  try{
    Document documentoAFirmar = UtilDOM.cloneDocument(original);

    // This builder parses the template inside addPlantillaEnveloped, not the input document.
    DocumentBuilder builder = DOMParserNS.createBuilder();
    builder.setErrorHandler(new StandardErrorHandler());
    Node rootDoc = documentoAFirmar.getDocumentElement();

    String id = esSignature(nodoAFirmar,UtilDOM.cloneDocument(original));

    if (id != null && !id.equals("")){
      try{
        int iId = Integer.parseInt(id.substring("Signature".length()));
        iId++;
        id = new StringBuffer("Signature").append(String.valueOf(iId)).toString();
      }catch(NumberFormatException e){
        Log.escribirMensaje("El id no es un numero, asi que el id de la nueva firma es '1'", Log.INFO);
        id = "Signature1";
      }
    }else{
      id = buscarIdSignature(UtilDOM.cloneDocument(original));
    }

    // The template's Signature is added under the clone's root element with the computed Id.
    Document auxiliar = addPlantillaEnveloped(builder,documentoAFirmar,rootDoc,nodoAFirmar, id);
    documentoAFirmar = replicate(auxiliar);

    X509Certificate cert = null;
    Key key = null;

    if (almacen != null){
      KeyStore keystore = almacen.getKeyStore();
      cert = (X509Certificate) keystore.getCertificate(alias);
      key = almacen.getClavePrivada(alias, pwd);
    }else if (almacenEntrust != null){
      cert = almacenEntrust.getUser().getVerificationCertificate();
      key = (Key)almacenEntrust.getUser().getSigningKey();
    }

      // Como se va a realizar ahora la firma en modo ENVELOPED, es necesario
      // coger solo el nodo Signature para poder firmarlo.
      NodeList list = documentoAFirmar.getElementsByTagName("Signature");

      AdHocIDResolver idResolver = new AdHocIDResolver(documentoAFirmar);
      SignatureContext sigContext = new SignatureContext();
      sigContext.setIDResolver(idResolver);

      if (list.getLength() == 0){
        Log.escribirMensaje("\tERROR: No se han seleccionado elementos para firmar.", Log.ERROR);
      }
      KeyInfo keyInfo = SignatureUtil.createKeyInfo(cert);

      for (int i = 0; i < list.getLength(); i++){
        Element signatureElement = (Element) list.item(i);
        String value = UtilDOM.getAttributeValue(signatureElement, "Id");
  			// Unlike the detached case there is no fallback for Signature elements without an Id;
  			// if none carries the computed Id, nothing is signed and the unsigned document is
  			// returned.
  			if((value!=null) && (value.equalsIgnoreCase(id))){
  				keyInfo.insertTo(signatureElement);
        	sigContext.sign(signatureElement, key);
  			}
      }

    return documentoAFirmar;
  }catch (SignatureStructureException e){
			String mensaje = "Error al firmar en enveloped. No se puede insertar los datos de la firma en el documento.";
			throw new CifraFirmaException(mensaje, e);
  	}catch (XSignatureException e){
			String mensaje = "Error al firmar en enveloped. No se puede realizar la firma en el documento.";
			throw new CifraFirmaException(mensaje, e);
  	}catch (ParserConfigurationException e) {
    	String mensaje = "Error al firmar en enveloped. No se pudo parsear correctamente el documento XML.";
    	throw new CifraFirmaException(mensaje, e);
    }catch(KeyStoreException e){
    	String mensaje = "Error al firmar en enveloped. No se puede obtener el certificado con el que se quiere firmar del almacen de certificados.";
    	throw new CifraFirmaException(mensaje, e);
    }catch (UserNotLoggedInException e) {
    	String mensaje = "Error al firmar en enveloped. No se puede aceder al usuario.";
    	throw new CifraFirmaException(mensaje, e);
    }

}

public Document firmarEnveloped(String alias, String pwd, Document original, Node nodoAFirmar) throws CifraFirmaException{
  String nodoString = UtilDOM.getStringNode(nodoAFirmar);
  return firmarEnveloped(alias,pwd,original,nodoString);
}

public Document firmarEnveloping(String alias, String pwd, Document original, String nodoAFirmar) throws CifraFirmaException{
  return firmarEnveloping(alias,pwd,original,nodoAFirmar, null);
}

/**
 * Builds an enveloping signature: the original content is moved into the template's container
 * element, and no Signature Id is computed. Every element named Signature in the reparsed result
 * receives KeyInfo and is signed, including any that came from the wrapped content.
 */
public Document firmarEnveloping(String alias, String pwd, Document original, String nodoAFirmar, String nodoContenedor) throws CifraFirmaException{

  try{
    Document documentoAFirmar = UtilDOM.cloneDocument(original);
    DocumentBuilder builder = DOMParserNS.createBuilder();
    builder.setErrorHandler(new StandardErrorHandler());
    Node rootDoc = documentoAFirmar.getDocumentElement();

    // addPlantillaEnveloping returns the template document, which becomes the document to sign.
    Document auxiliar = addPlantillaEnveloping(builder,documentoAFirmar,rootDoc,nodoAFirmar, nodoContenedor);
    documentoAFirmar = replicate(auxiliar);

    X509Certificate cert = null;
    Key key = null;

    if (almacen != null){
      KeyStore keystore = almacen.getKeyStore();
      cert = (X509Certificate) keystore.getCertificate(alias);
      key = almacen.getClavePrivada(alias, pwd);
    }else if (almacenEntrust != null){
      cert = almacenEntrust.getUser().getVerificationCertificate();
      key = (Key)almacenEntrust.getUser().getSigningKey();
    }

      NodeList list = documentoAFirmar.getElementsByTagName("Signature");

      AdHocIDResolver idResolver = new AdHocIDResolver(documentoAFirmar);
      SignatureContext sigContext = new SignatureContext();
      sigContext.setIDResolver(idResolver);

      if (list.getLength() == 0){
        Log.escribirMensaje("\tERROR: No se han seleccionado elementos para firmar.", Log.ERROR);
      }
      KeyInfo keyInfo = SignatureUtil.createKeyInfo(cert);
      for (int i = 0; i < list.getLength(); i++){
        Element signatureElement = (Element) list.item(i);
  			keyInfo.insertTo(signatureElement);
        sigContext.sign(signatureElement, key);
      }
    return documentoAFirmar;
  }catch (ParserConfigurationException e) {
			String mensaje = "Error al firmar en enveloping. No se pudo parsear correctamente el documento XML.";
			throw new CifraFirmaException(mensaje, e);
  	}catch(KeyStoreException e){
			String mensaje = "Error al firmar en enveloping. No se puede obtener el certificado con el que se quiere firmar del almacen de certificados.";
			throw new CifraFirmaException(mensaje, e);
  	}catch(SignatureStructureException e){
			String mensaje = "Error al firmar en enveloping. No se puede insertar los datos de la firma en el documento.";
			throw new CifraFirmaException(mensaje, e);
  	}catch(XSignatureException e){
			String mensaje = "Error al firmar en enveloping. No se puede realizar la firma en el documento.";
			throw new CifraFirmaException(mensaje, e);
  	}catch (UserNotLoggedInException e) {
			String mensaje = "Error al firmar en enveloping. No se puede aceder al usuario.";
			throw new CifraFirmaException(mensaje, e);
	}
}

/**
 * Defaults the container to null, so the template's dsig:Object receives the content.
 */
public Document firmarEnveloping(String alias, String pwd, Document original, Node nodoAFirmar) throws CifraFirmaException{
  return firmarEnveloping(alias, pwd, original, nodoAFirmar, null);
}

public Document firmarEnveloping(String alias, String pwd, Document original, Node nodoAFirmar, String nodoContenedor) throws CifraFirmaException{
  String nodoString = UtilDOM.getStringNode(nodoAFirmar);
  return firmarEnveloping(alias,pwd,original,nodoString, nodoContenedor);
}


/**
 * Defaults nodoContenedor to null.
 */
public Document firmarDocument(String alias, String pwd, Document original, String nodoAFirmar, int tipoFirma, String uri) throws CifraFirmaException{
  return firmarDocument(alias,pwd, original, nodoAFirmar, tipoFirma, uri, null);
}

/**
 * uri is used only by the detached type and nodoContenedor only by the enveloping type; an unknown
 * tipoFirma returns null without signing.
 */
public Document firmarDocument(String alias, String pwd, Document original, String nodoAFirmar, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  Document firmado = null;
  switch(tipoFirma){
	  case(TIPO_DETACHED):
		  firmado = firmarDetached(alias,pwd,original,nodoAFirmar,uri);
		  break;
	  case(TIPO_ENVELOPED):
		  firmado = firmarEnveloped(alias,pwd,original,nodoAFirmar);
		  break;
	  case(TIPO_ENVELOPING):
		  firmado = firmarEnveloping(alias,pwd,original,nodoAFirmar, nodoContenedor);
		  break;
	   default:
		  break;
	}
	return (firmado);
}

public Document firmarDocument(String alias, String pwd, Document original, Node nodoAFirmar, int tipoFirma, String uri) throws CifraFirmaException{
  return firmarDocument(alias, pwd, original, nodoAFirmar, tipoFirma, uri, null);
}

/**
 * Same dispatch as the String variant; each Node overload turns the node into a path string.
 */
public Document firmarDocument(String alias, String pwd, Document original, Node nodoAFirmar, int tipoFirma, String uri, String nodoContenedor) throws CifraFirmaException{
  Document firmado = null;
  switch(tipoFirma){
	  case(TIPO_DETACHED):
		  firmado = firmarDetached(alias,pwd,original,nodoAFirmar,uri);
		  break;
	  case(TIPO_ENVELOPED):
		  firmado = firmarEnveloped(alias,pwd,original,nodoAFirmar);
		  break;
	  case(TIPO_ENVELOPING):
		  firmado = firmarEnveloping(alias,pwd,original,nodoAFirmar, nodoContenedor);
		  break;
	   default:
		  break;
  }
  	return (firmado);
}


/**
 * Loads the enveloped template, points its Reference at the target node and appends it under the
 * document root. Example: root "factura" without an Id gives the path "[factura]", a generated Id
 * such as "SGI1234567890123" and the URI "#SGI1234567890123".
 */
private Document addPlantillaEnveloped(DocumentBuilder builder, Document doc,
Node rootDoc, String nodoAFirmar, String idSignature) throws CifraFirmaException{

  Document plantillaFirma = null;

  if (rutasOrigen){
    InputStream file = null;
    ClassLoader classLoader = this.getClass().getClassLoader();
    file = classLoader.getResourceAsStream(rutaFichPlantillaEnveloped);

    try{
      plantillaFirma = builder.parse(file);
    }catch (IOException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }catch (SAXException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }

    }else{
    try{
      plantillaFirma = builder.parse(rutaFichPlantillaEnveloped);
    }catch (IOException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }catch (SAXException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }
  }

  // An empty target defaults to the path of the root element, so the whole document is referenced.
  if(Cadenas.esVacia(nodoAFirmar))
  // No tenemos nodo a firmar, luego cogemos el nodo principal.
  nodoAFirmar = new StringBuffer("[").append(rootDoc.getNodeName()).append("]").toString();

  // Buscar nodo a modificar en el docEntrada.
  Node nodoAModificarEnDocEntrada = UtilDOM.BuscaNodoEnPath(doc, nodoAFirmar);

  String identificadorDeFirma = null;
  String idPrevio;

  // Precaucion, si el usuario nos entrega un nodo con Id, se asocia la firma a su Id (sera la URI utilizada en verificacion).
  idPrevio = UtilDOM.getAttributeValue(nodoAModificarEnDocEntrada, "Id");

  if(Cadenas.esVacia(idPrevio)){
    identificadorDeFirma = getIdFirma();
  }else{
    identificadorDeFirma = idPrevio;
  }

  //Creamos el atributo Id, en el nodo del documento original.
  UtilDOM.CreaAtributoEnNodoNS(doc, nodoAModificarEnDocEntrada, "Id", identificadorDeFirma);

  //Deposita Id y la nueva URI en plantilla.
  Node nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(plantillaFirma.getDocumentElement(), "Reference", "URI");
  String nuevaURI = new StringBuffer("#").append(identificadorDeFirma).toString();

  // The node found is the template's URI attribute, so setting its value replaces the Reference
  // URI.
  nodoAModificarEnPlantilla.setNodeValue(nuevaURI);

  //Creamos referencia al padre de la signature (plantilla).
  Node rootFirma = plantillaFirma.getDocumentElement();

  //Agregado de Signature al final del documento Original.
  UtilDOM.addNode(doc.getDocumentElement(), rootFirma, idSignature);

  // Logs the values used, after the template has been attached.
  displayResultado(nodoAFirmar, identificadorDeFirma, nuevaURI);

  return doc;
}

/**
 * Loads the enveloping template and moves the content into the container element named by
 * nodoContenedor, or dsig:Object by default. With no target, the whole root goes into the
 * container; with a target, that node goes in, and the template is also placed where the target
 * was.
 */
private Document addPlantillaEnveloping(DocumentBuilder builder, Document doc,
Node rootDoc, String nodoAFirmar, String nodoContenedor) throws CifraFirmaException{

  String nodoDestino = "dsig:Object";

  if ((nodoContenedor != null) && (!nodoContenedor.equals(""))){
      nodoDestino = nodoContenedor;
  }

  Document plantillaFirma = null;

  if (rutasOrigen) {

    InputStream file = null;
    ClassLoader classLoader = this.getClass().getClassLoader();
    file = classLoader.getResourceAsStream(rutaFichPlantillaEnveloping);

    try {
       plantillaFirma = builder.parse(file);
    } catch (IOException e) {
            String mensaje = "Error al parsear la plantilla.";
            throw new CifraFirmaException(mensaje, e);
    } catch (SAXException e) {
            String mensaje = "Error al parsear la plantilla.";
            throw new CifraFirmaException(mensaje, e);
    }

  } else {
    try {
       plantillaFirma = builder.parse(rutaFichPlantillaEnveloping);
    } catch (IOException e) {
            String mensaje = "Error al parsear la plantilla.";
            throw new CifraFirmaException(mensaje, e);
    } catch (SAXException e) {
            String mensaje = "Error al parsear la plantilla.";
            throw new CifraFirmaException(mensaje, e);
    }
  }

  Document aux = null;

  // With no target, a non-empty URI already in the template is kept; otherwise "#" plus a
  // generated Id is used. The container's Id is that URI without the '#': "#obj" gives "obj".
  if(Cadenas.esVacia(nodoAFirmar)){

    String identificadorDeFirma = getIdFirma();

    // Depositamos informacion en la plantilla.
    Node nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                                       plantillaFirma.getDocumentElement(), "Reference", "URI");
    String nuevaURI = nodoAModificarEnPlantilla.getNodeValue();

    if(nuevaURI == null || nuevaURI.equals("")){
        nuevaURI = new StringBuffer("#").append(identificadorDeFirma).toString();
        nodoAModificarEnPlantilla.setNodeValue(nuevaURI);
    }

    nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                                  plantillaFirma.getDocumentElement(), nodoDestino, "Id");

    nodoAModificarEnPlantilla.setNodeValue(nuevaURI.substring(nuevaURI.indexOf("#") + 1));

    // Matched by qualified name, so nodoContenedor must be spelled as in the template, prefix
    // included; the first match receives the content.
    Node nuevoNodo = plantillaFirma.getElementsByTagName(nodoDestino).item(0);
    UtilDOM.addNode(nuevoNodo, rootDoc, null);

    displayResultado(null, identificadorDeFirma, rootDoc.getNodeName());
    aux = plantillaFirma;
  }else{

    String identificadorDeFirma = getIdFirma();

    // Cogemos el dom del nodo donde vamos a ir incrustando la firma.
    Node nuevoNodo = plantillaFirma.getElementsByTagName(nodoDestino).item(0);
    Node nodoAModificarEnDocEntrada;
    try{
        
        // Any failure to resolve the path falls back to the root element, so a path that cannot be
        // resolved still signs the whole document.
        nodoAModificarEnDocEntrada = UtilDOM.BuscaNodoEnPath(doc, nodoAFirmar);
        
    }catch(Exception e){
        //Ya que puede ser que el usuario envie todo el path con [document]/micodigo y tengamos que leer
        //solo micodigo.
        nodoAModificarEnDocEntrada = doc.getDocumentElement();
    }

    // Si el nodo contenedor de la plantilla ya tiene Id, se usa como identificador de la firma.
    if(UtilDOM.BuscaPrimerNodoEnPath(plantillaFirma, nodoDestino) != null && 
       UtilDOM.BuscaPrimerNodoEnPath(plantillaFirma, nodoDestino).getAttributes() != null && 
       UtilDOM.BuscaPrimerNodoEnPath(plantillaFirma, nodoDestino).getAttributes().getNamedItem("Id") != null && 
       !UtilDOM.BuscaPrimerNodoEnPath(plantillaFirma, nodoDestino).getAttributes().getNamedItem("Id").getNodeValue().equals("")){
         
        // The container's existing Id becomes the signature identifier, and the node is added with
        // an empty Id argument; otherwise the generated Id is passed to addNode.
        identificadorDeFirma = UtilDOM.BuscaPrimerNodoEnPath(plantillaFirma, nodoDestino).getAttributes().getNamedItem("Id").getNodeValue();
        UtilDOM.addNode(nuevoNodo, nodoAModificarEnDocEntrada, "");
        
    } else {
        
        UtilDOM.addNode(nuevoNodo, nodoAModificarEnDocEntrada, identificadorDeFirma);
    }

    // Deposita Id en plantilla.
    Node nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                                       plantillaFirma.getDocumentElement(), "Reference", "URI");
    // The Reference URI becomes "#" plus the identifier and the container Id the bare identifier,
    // so the reference resolves to the container.
    String nuevaURI = new StringBuffer("#").append(identificadorDeFirma).toString();

    nodoAModificarEnPlantilla.setNodeValue(nuevaURI);

    nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                                  plantillaFirma.getDocumentElement(), nodoDestino, "Id");

    nuevaURI = identificadorDeFirma;
    nodoAModificarEnPlantilla.setNodeValue(nuevaURI);

    // When the target's parent is not the document node, the target is removed from doc and the
    // template root is added under that parent; both branches return the template document.
    Node nodoPadreAModificarEnDocEntrada = nodoAModificarEnDocEntrada.getParentNode();

    if(nodoPadreAModificarEnDocEntrada.getNodeName() != "#document"){
      nodoPadreAModificarEnDocEntrada.removeChild(nodoAModificarEnDocEntrada);
      UtilDOM.addNode(nodoPadreAModificarEnDocEntrada, plantillaFirma.getDocumentElement(), null);
      aux = plantillaFirma;
    }else{
        aux = plantillaFirma;
    }

    displayResultado(nodoAFirmar, identificadorDeFirma, nuevaURI);
  }

  return aux;
}

/**
 * Passes an empty URI, so a target with Id "A1" is referenced as "#A1".
 */
private Document addPlantillaDetached(Document doc, String nodoAFirmar, String id)
throws CifraFirmaException, NotIdentifierException{
  return addPlantillaDetached(doc, nodoAFirmar, "", id);
}

/**
 * Loads the detached template and sets its Reference URI. With no target, the URI is nuevaURI as
 * given and the Signature gets no Id. With a target, the node must already carry an Id, and the
 * URI is nuevaURI, then "#", then that Id: "doc.xml" with "A1" gives "doc.xml#A1", and "" gives
 * "#A1".
 */
private Document addPlantillaDetached(Document doc, String nodoAFirmar,
String nuevaURI, String IdSignature) throws CifraFirmaException, NotIdentifierException{
  DocumentBuilder builder = null;
  try{
      builder = DOMParserNS.createBuilder();
  } catch(ParserConfigurationException e){
    String mensaje = "Error al crear el constructor para parsear.";
    throw new CifraFirmaException(mensaje, e);
  }
  // The builder is created here, unlike the other addPlantilla methods, which receive it from
  // their caller.
  builder.setErrorHandler(new StandardErrorHandler());

  Document plantillaFirma = null;

  if (rutasOrigen){
    InputStream file = null;
    ClassLoader classLoader = this.getClass().getClassLoader();
    file = classLoader.getResourceAsStream(rutaFichPlantillaDetached);
    try{
       plantillaFirma = builder.parse(file);
    }catch (IOException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }catch (SAXException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }

    }else{
    try{
      plantillaFirma = builder.parse(rutaFichPlantillaDetached);
    }catch (IOException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }catch (SAXException e) {
			String mensaje = "Error al parsear la plantilla.";
	    throw new CifraFirmaException(mensaje, e);
    }
  }

  if(Cadenas.esVacia(nodoAFirmar)){
      Node nodoAModificar = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                              plantillaFirma.getDocumentElement(), "Reference", "URI");
      nodoAModificar.setNodeValue(nuevaURI);
      displayResultado(null, null,nuevaURI);
  }else{
    // Buscar nodo a modificar en el docEntrada.
    Node nodoAModificarEnDocEntrada = UtilDOM.BuscaNodoEnPath(doc, nodoAFirmar);

    String identificadorDeFirma = null;
    String idPrevio;

    // El nodo a firmar debe tener un Id, que sera la URI utilizada en verificacion.
    idPrevio = UtilDOM.getAttributeValue(nodoAModificarEnDocEntrada, "Id");

    if(Cadenas.esVacia(idPrevio)){
      // Detached signing of a node needs an existing Id; no Id is generated here, unlike in the
      // enveloped case.
      throw new NotIdentifierException("Para realizar la firma de un nodo en modo DETACHED, el nodo debe tener asignado un identificador en un atributo Id.");
    }else{
      identificadorDeFirma = idPrevio;
    }

    UtilDOM.CreaAtributoEnNodoNS(doc, nodoAModificarEnDocEntrada, "Id", identificadorDeFirma);

    // The Signature Id is set only when one is supplied; firmarDetached uses it to pick which
    // Signature to sign.
    if (IdSignature != null && !IdSignature.equals("")){
      Node nodoSignature = UtilDOM.BuscaNodoEnPath(plantillaFirma,"[Signature]");
      UtilDOM.CreaAtributoEnNodo(plantillaFirma, nodoSignature,"Id", IdSignature);
    }

    Node nodoAModificarEnPlantilla = UtilDOM.BuscaPrimerNodoPorNombreYAtributoEnNodo(
                                       plantillaFirma.getDocumentElement(), "Reference", "URI");

    nuevaURI = new StringBuffer(String.valueOf(nuevaURI)).append("#").append(identificadorDeFirma).toString();

    nodoAModificarEnPlantilla.setNodeValue(nuevaURI);
    displayResultado(nodoAFirmar, identificadorDeFirma, nuevaURI);
  }

  return plantillaFirma;
}

/**
 * Serializes with SignatureUtil.printDocument into memory and parses the bytes back with a
 * namespace-aware builder, returning a separate copy; both streams are closed in finally.
 */
private Document replicate(Document doc) throws CifraFirmaException{

  ByteArrayInputStream bais = null;
  ByteArrayOutputStream baos = null;

  try{
    baos = new ByteArrayOutputStream();
    SignatureUtil.printDocument(doc, baos);
    bais = new ByteArrayInputStream(baos.toByteArray());

    DocumentBuilder builder = null;
    builder = DOMParserNS.createBuilder();

    builder.setErrorHandler(new StandardErrorHandler());
    Document replica = builder.parse(bais);
    return replica;
  }catch (ParserConfigurationException e){
  	String mensaje = "Error al replicar el documento. No se pudo parsear correctamente.";
    throw new CifraFirmaException(mensaje, e);
  }catch (IOException e){
  	String mensaje = "Error al replicar el documento. Error al acceder al documento.";
    throw new CifraFirmaException(mensaje, e);
  }catch (SAXException e){
  	String mensaje = "Error al replicar el documento. Error SAX.";
    throw new CifraFirmaException(mensaje, e);
  }finally{
    UtilFile.closeStream(baos);
    UtilFile.closeStream(bais);
  }
}

  /**
   * Takes effect from the next verification on; false skips the Entrust per-certificate checks and
   * is forwarded to the Clase2 validator.
   */
  public void setVerificarCert(boolean bVerificarCert){
      this.bVerificarCertificado = bVerificarCert;
  }
  

}
