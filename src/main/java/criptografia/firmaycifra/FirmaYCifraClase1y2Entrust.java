/*
 * Signs, signs in clear, encrypts, or signs and encrypts byte arrays or files as PKCS#7 through an
 * Entrust toolkit user, and decodes such data back to its content. The digest and cipher are
 * chosen from the algorithm names given to the constructor, which are matched by substring. The
 * file variants read the whole input with UtilFile, call the byte-array versions and write the
 * result. decodifica leaves the signer and included certificates of the last signed message in
 * instance fields, so certificadosFirma and certificadosIncluidos only return data after a
 * decodifica call on the same object. Each signer is checked by validaCertificado against the
 * current date and, depending on per-issuer configuration, a CRL.
 */
package criptografia.firmaycifra;

import com.entrust.toolkit.CertificateSet;
import com.entrust.toolkit.PKCS7DecodeStream;
import com.entrust.toolkit.PKCS7EncodeStream;
import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.InvalidUserException;
import com.entrust.toolkit.exceptions.PropertyChangeException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;

import criptografia.exception.CifraFirmaException;
import criptografia.utiles.FicheroConfiguracion;
import criptografia.utiles.Log;
import criptografia.utiles.UtilFile;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Holds per-instance algorithm choices and, after decodifica, the certificates of the latest
 * decoded message; one instance can encode many times but keeps only the latest decode results.
 */
public class FirmaYCifraClase1y2Entrust {

  /**
   * Operation codes compared with equals in codifica; C selects encoder mode 2 (encrypt only) and
   * FYC mode 1 (sign and encrypt).
   */
  public static final String OP_CIFRAR = "C";
  /**
   * F selects encoder mode 3 and FenC mode 5; decodifica logs mode 3 as signed and mode 5 as
   * signed in clear.
   */
  public static final String OP_FIRMAR = "F";
  public static final String OP_FIRMAR_Y_CIFRAR = "FYC";
  public static final String OP_FIRMAR_EN_CLARO = "FenC";


  /**
   * Matched case-insensitively by substring: containing sha gives SHA, otherwise containing md5
   * gives MD5, otherwise no digest is chosen. For example SHA1withRSA becomes sha1withrsa and
   * selects SHA.
   */
  String algoritmoFirma = null;
  /**
   * Matched by substring against aes, idea, cast, rc2, rc4, desede and des in that order, with
   * triple DES as the fallback when none matches.
   */
  String algoritmoCifra = null;
  /**
   * Read only when the cipher is AES, and must equal 128, 192 or 256 exactly; any other value
   * leaves no cipher chosen.
   */
  String longitudCifra = null;
  /**
   * When false, validaCertificado still checks the validity dates but skips both the CRL check and
   * the unknown-CA rejection.
   */
  boolean comprobarCertificado = true;

  /**
   * Signer certificates of the last signed message decodifica read, in signature order; null until
   * then.
   */
  X509Certificate[] oCertificados = null;
  /**
   * Certificates carried inside the last signed message; cleared by each decodifica call and by
   * the first certificadosIncluidos call after it.
   */
  X509Certificate[] oCertificadosIncluded = null;

  public static final String ERROR_CERTIFICADO_NO_VIGOR = "Error: El Certificado no ha entrado en vigor.";
  public static final String ERROR_CERTIFICADO_CADUCADO = "Error: El Certificado está caducado.";
  public static final String ERROR_CERTIFICADO_REVOCADO = "Error: El certificado está revocado.";


  /**
   * Enables certificate checking by default; LeerIni is called here, ahead of the configuration
   * lookups in validaCertificado.
   */
  public FirmaYCifraClase1y2Entrust(String algFirma,
                                    String algCifra,
                                    String longCifra) throws CifraFirmaException {

    algoritmoFirma = algFirma;
    algoritmoCifra = algCifra;
    longitudCifra = longCifra;
    comprobarCertificado = true;

    FicheroConfiguracion.LeerIni();

  }

  /**
   * Same as the three-argument constructor but lets the caller turn off the CRL and CA checks done
   * during decodifica.
   */
  public FirmaYCifraClase1y2Entrust(String algFirma,
                                    String algCifra,
                                    String longCifra,
                                    boolean comprobarCertificado) throws CifraFirmaException {

    algoritmoFirma = algFirma;
    algoritmoCifra = algCifra;
    longitudCifra = longCifra;
    this.comprobarCertificado = comprobarCertificado;

    FicheroConfiguracion.LeerIni();

  }

  /*
@return los datos firmados, cifrados o firmados y cifrados.
*/

  public byte[] codifica(User user,
                         byte[] datosIn,
                         String operacion,
                         java.security.cert.X509Certificate[] certificados) throws CifraFirmaException {

    // byteOutput stays null unless operacion is one of the four OP_ codes, so an unrecognised code
    // reaches the return with nothing to convert and throws NullPointerException there, outside
    // the try blocks; a null operacion fails at the first equals.
    ByteArrayOutputStream byteOutput = null;
    // tiempo1 and tiempo2 time only the write, flush and close of the encoder, not the setup;
    // tiempo2 ends up holding the elapsed milliseconds.
    long tiempo1 = 0;
    long tiempo2 = 0;

    // Signature-only branch: no recipients are used, so certificados is not read and may be null
    // here.
    if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_FIRMAR) || operacion.equals(FirmaYCifraClase1y2Entrust.OP_FIRMAR_EN_CLARO)) {

      PKCS7EncodeStream encoder = null;
      int operacionFirma = 0;

      if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_FIRMAR )) {

        Log.escribirMensaje("Firmando Fichero ...\n", Log.INFO);
        // Mode 3 is what decodifica reports as a plain signature; mode 5 is what it reports as
        // signed in clear.
        operacionFirma = 3;
      } else {

        Log.escribirMensaje("Firmando en Claro Fichero ...\n", Log.INFO);
        operacionFirma = 5;

      }

      try {

        byteOutput = new ByteArrayOutputStream();
        // The encoder writes into byteOutput, whose bytes become the return value once the encoder
        // is closed.
        encoder = new PKCS7EncodeStream(user, byteOutput, operacionFirma);

        AlgorithmID algFirma = null;

        //Algoritmo de firma
        if (algoritmoFirma.toLowerCase().indexOf("sha") != -1) {

          // sha is tested before md5, so a name containing both selects SHA.
          algFirma = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");

        } else if (algoritmoFirma.toLowerCase().indexOf("md5") != -1) {

          algFirma = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");

        }
        // algFirma is null at this point when neither substring matched.
        encoder.setDigestAlgorithm(algFirma);

        Log.escribirMensaje("\tAlgoritmo de Firma: " + encoder.getDigestAlgorithm().getName(), Log.DEBUG);
        Log.escribirMensaje("\tSignatario [1]: " + user.getVerificationCertificate().getSubjectDN().toString(), Log.DEBUG);
        Log.escribirMensaje("\tAutoridad Emisora: " + user.getCaCertificate().getSubjectDN().toString(), Log.DEBUG);
        Log.escribirMensaje("\tAlgoritmo de la clave privada: " + user.getVerificationCertificate().getPublicKey().getAlgorithm(), Log.DEBUG);

        tiempo1 = System.currentTimeMillis();
        // The whole input is written in one call, and the result is read from byteOutput only
        // after the encoder has been closed.
        encoder.write(datosIn, 0, datosIn.length);
        encoder.flush();
        encoder.close();

        byteOutput.flush();
        byteOutput.close();

        tiempo2 = System.currentTimeMillis();
        tiempo2 -= tiempo1;

        Log.escribirMensaje("\tTiempo de codificación en milisegundos: " + tiempo2, Log.INFO);
        Log.escribirMensaje("\nFichero Firmado", Log.INFO);

      } catch (InvalidUserException iuex) {

        // Each toolkit failure is wrapped in CifraFirmaException with its cause, so callers handle
        // a single exception type; the messages differ only by kind of failure.
        String mensaje = "Error al firmar los datos. Usuariio Entrust no valido.";

        throw new CifraFirmaException(mensaje,iuex);

      }catch (NullPointerException npex) {

        // A NullPointerException anywhere in the block, for instance from a null datosIn at
        // datosIn.length, is reported as a failure to create the cipher.
        String mensaje = "Error al firmar los datos. No se puede crear el cifrador.";

        throw new CifraFirmaException(mensaje,npex);

      } catch (IllegalArgumentException iaex) {

        String mensaje = "Error al firmar los datos. No se pudo realizar la firma.";

        throw new CifraFirmaException(mensaje,iaex);

      } catch (PropertyChangeException pcex) {

        String mensaje = "Error al firmar los datos. No se pudo realizar la firma.";

        throw new CifraFirmaException(mensaje,pcex);

      } catch (NoSuchAlgorithmException nsaex) {

        String mensaje = "Error al firmar los datos. Algoritmo de codificación no valido.";

        throw new CifraFirmaException(mensaje,nsaex);


      } catch (UserNotLoggedInException unlex) {

        String mensaje = "Error al firmar los datos. No se puede acceder al usuario Entrust.";

        throw new CifraFirmaException(mensaje,unlex);

      } catch (IOException ioex) {

        String mensaje = "Error al firmar los datos. No se pudo realizar la firma.";

        throw new CifraFirmaException(mensaje,ioex);

      }

    } else if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR) || operacion.equals(FirmaYCifraClase1y2Entrust.OP_FIRMAR_Y_CIFRAR)) {

      try {

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR )) {

          Log.escribirMensaje("Cifrando Fichero ...\n", Log.INFO);

        } else {

          Log.escribirMensaje("Firmando y Cifrando Fichero ...\n", Log.INFO);

        }

        // Each certificate is re-parsed from its encoding into the toolkit's X509Certificate type
        // so the set holds that type; a null certificados array throws NullPointerException here,
        // reported as a failure to create the cipher.
        X509Certificate[] certs = new X509Certificate[  certificados.length ];
        CertificateSet certSet = new CertificateSet();

        for (int i = 0; i < certificados.length; i++) {

          certs[i] = new X509Certificate(  certificados[i].getEncoded()  );
          certSet.addElement( certs[i] );

        }

  //enviamos el cifrado a un byteArrayOutStream
        PKCS7EncodeStream encoder = null;
        byteOutput = new ByteArrayOutputStream();

        // Encrypt-only uses mode 2 and needs no digest; sign-and-encrypt uses mode 1 and picks a
        // digest the same way as the signature-only branch.
        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          // 2: solo cifrado
          encoder = new PKCS7EncodeStream(user, byteOutput, 2);

        } else {

          // 1: firma y cifrado
          encoder = new PKCS7EncodeStream(user, byteOutput, 1);

          AlgorithmID algFirma = null;

          if (algoritmoFirma.toLowerCase().indexOf("sha") != -1) {

            algFirma = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");

          } else if (algoritmoFirma.toLowerCase().indexOf("md5") != -1) {

            algFirma = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");

          }

          // A null digest is only logged at debug level and is still passed to setDigestAlgorithm
          // below.
          if (algFirma == null) {

            Log.escribirMensaje("El algoritmo de firma no es ni SHA ni MD5", Log.DEBUG);

          }
          encoder.setDigestAlgorithm(algFirma);

          Log.escribirMensaje("\tAlgoritmo de Firma: " + encoder.getDigestAlgorithm().getName(), Log.INFO);
          Log.escribirMensaje("\tSIGNATARIO [1]: " + user.getVerificationCertificate().getSubjectDN(), Log.INFO);
          Log.escribirMensaje("\tAutoridad Emisora: " + user.getCaCertificate().getIssuerDN(), Log.DEBUG);
          Log.escribirMensaje("\tAlgoritmo de la clave privada: " + user.getVerificationCertificate().getPublicKey().getAlgorithm() + "\n", Log.DEBUG);

        }

        AlgorithmID algCifra = null;


        // Only AES consults longitudCifra: AES with 256 selects AES-256-CBC, while AES with 512
        // leaves algCifra null.
        if (algoritmoCifra.toLowerCase().indexOf("aes") != -1) {

          if (longitudCifra.equals("128")) {

            algCifra = new AlgorithmID("2.16.840.1.101.3.4.1.2", "AES-128-CBC",
                "AES/CBC/PKCS5Padding");

          } else if (longitudCifra.equals("192")) {

            algCifra = new AlgorithmID("2.16.840.1.101.3.4.1.22", "AES-192-CBC",
                "AES/CBC/PKCS5Padding");

          } else if (longitudCifra.equals("256")) {

            algCifra = new AlgorithmID("2.16.840.1.101.3.4.1.42", "AES-256-CBC",
                "AES/CBC/PKCS5Padding");

          }

        } else if (algoritmoCifra.toLowerCase().indexOf("idea") != -1) {

          algCifra = new AlgorithmID("1.3.6.1.4.1.188.7.1.1.2", "IDEA-CBC", "IDEA/CBC/PKCS5Padding");

        } else if (algoritmoCifra.toLowerCase().indexOf("cast") != -1) {

          algCifra = new AlgorithmID("1.2.840.113533.7.66.10", "CAST5-CBC", "CAST5/CBC/PKCS5Padding");

        } else if (algoritmoCifra.toLowerCase().indexOf("rc2") != -1) {

          algCifra = new AlgorithmID("1.2.840.113549.3.2", "RC2-CBC", "RC2/CBC/PKCS5Padding");

        } else if (algoritmoCifra.toLowerCase().indexOf("rc4") != -1) {

          // RC4 is a stream cipher, hence ECB with no padding rather than a CBC mode with padding.
          algCifra = new AlgorithmID("1.2.840.113549.3.4", "RC4", "RC4/ECB/NoPadding");

        } else if (algoritmoCifra.toLowerCase().indexOf("desede") != -1) {

          // desede is tested before des because desede contains des, so DESede selects
          // DES-EDE3-CBC rather than DES-CBC.
          algCifra = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "3DES/CBC/PKCS5Padding");

        } else if (algoritmoCifra.toLowerCase().indexOf("des") != -1) {

          algCifra = new AlgorithmID("1.3.14.3.2.7", "DES-CBC", "DES/CBC/PKCS5Padding");

        } else {

          // Any name matching none of the substrings, such as blowfish, falls back to triple DES.
          algCifra = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "3DES/CBC/PKCS5Padding");

        }

        // Given the fallback above, null here only arises from AES with an unsupported length.
        if (algCifra == null) {

          Log.escribirMensaje("No hay algoritmo de cifra, ha pasado algo erroneo.", Log.ERROR);

        }
        encoder.setEncryptionAlgorithm(algCifra);

        Log.escribirMensaje("\tAlgoritmo de Cifra: " + encoder.getEncryptionAlgorithm().getName(), Log.INFO);

        // With no recipient certificates the recipient setup is skipped and no recipients are set
        // on the encoder.
        if (certSet.size() > 0) {

          // setRecipients hands back the certificates it did not accept; the code allows that set
          // to be null.
          CertificateSet rejectSet = encoder.setRecipients(certSet);
          // i numbers recipients for the log and keeps counting through the rejected list, so with
          // three recipients of which one is rejected the log shows DESTINATARIO 1 to 3 and then
          // Rechazado 4.
          int i = 0;

          // This loop runs before rejects are removed, so rejected certificates are also listed as
          // recipients.
          for (Enumeration enumeration = certSet.elements(); enumeration.hasMoreElements(); ) {

            X509Certificate cert = (X509Certificate) enumeration.nextElement();
            Log.escribirMensaje("\tDESTINATARIO [" + (i + 1) + "]:  " + cert.getSubjectDN() , Log.INFO);
            i++;
          }

          if (rejectSet != null) {

            for (Enumeration enumeration1 = rejectSet.elements(); enumeration1.hasMoreElements(); ) {

              X509Certificate cert = (X509Certificate) enumeration1.nextElement();
              Log.escribirMensaje("\tDESTINATARIO Rechazado [" + (i + 1) + "]:  " + cert.getSubjectDN() , Log.INFO);
              // Only rejectSet is being enumerated, so removing from certSet here does not disturb
              // the loop; afterwards certSet holds just the accepted recipients.
              certSet.removeElement(cert);
              i++;
            }

          }

          // The accepted recipients are passed again as trusted recipients, before any data is
          // written.
          encoder.setTrustedRecipients(certSet);

        }

        // All algorithm and recipient settings have been applied before the first write.
        tiempo1 = System.currentTimeMillis();
        encoder.write(datosIn, 0, datosIn.length);
        encoder.flush();
        encoder.close();

        byteOutput.flush();
        byteOutput.close();

        tiempo2 = System.currentTimeMillis();
        tiempo2 -= tiempo1;

        Log.escribirMensaje("\tTiempo de la operacion en milisegundos: " + tiempo2, Log.INFO);
        Log.escribirMensaje("\nFichero Cifrado", Log.INFO);

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          Log.escribirMensaje("\n\tCIFRADO CORRECTO\n", Log.INFO);
          Log.escribirMensaje("\nFin de Cifrado\n", Log.INFO);

        } else {

          Log.escribirMensaje("\n\tFIRMADO y CIFRADO CORRECTO\n", Log.INFO);
          Log.escribirMensaje("\nFin de Firma y Cifra\n", Log.INFO);

        }

      } catch (InvalidUserException iuex) {

        // These catch blocks mirror the signature-only branch but choose the message by whether
        // operacion was C or FYC.
        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. Usuariio Entrust no valido.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. Usuariio Entrust no valido.";

        }

        throw new CifraFirmaException(mensaje,iuex);

      }catch (NullPointerException npex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se puede crear el cifrador.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se puede crear el cifrador.";

        }

        throw new CifraFirmaException(mensaje,npex);

      } catch (IllegalArgumentException iaex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,iaex);

      } catch (PropertyChangeException pcex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,pcex);

      } catch (UserNotLoggedInException unlex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se puede acceder al usuario Entrust.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se puede acceder al usuario Entrust.";

        }

        throw new CifraFirmaException(mensaje,unlex);

      } catch (IOException ioex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,ioex);

      } catch (ClassNotFoundException | NoSuchAlgorithmException cnfex) {

        // Class-loading and algorithm lookup failures share one message.
        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,cnfex);

      }  catch (CertificateEncodingException cfex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,cfex);


      }  catch (CertificateException cfex) {

        String mensaje = null;

        if (operacion.equals(FirmaYCifraClase1y2Entrust.OP_CIFRAR)) {

          mensaje = "Error al cifrar los datos. No se pudo realizar el cifrado de los datos.";

        } else {

          mensaje = "Error al cifrar y firmar los datos. No se pudo realizar la cifra y firma delos datos.";

        }

        throw new CifraFirmaException(mensaje,cfex);

      }

  }

  // Reached only after one of the two branches filled and closed byteOutput.
  return   byteOutput.toByteArray();

}

  /**
   * Reads the whole input file into memory, encodes it and writes the result to ficheroOut;
   * nothing is written if encoding throws.
   */
  public void codifica(  User user,
                         String ficheroIn,
                         String ficheroOut,
                         String operacion,
                         java.security.cert.X509Certificate[] certificados) throws CifraFirmaException {

    byte[] datos =  codifica(  user,
                               UtilFile.leerFichero(ficheroIn),
                                operacion,
                               certificados);

    UtilFile.escribirFichero(datos, ficheroOut);

  }

  /**
   * Decoding counterpart of the file variant of codifica, with the same whole-file read and write.
   */
  public void decodifica(  User user,
                           String ficheroIn,
                           String ficheroOut) throws CifraFirmaException {

    byte[] datos =  decodifica(  user,
                                 UtilFile.leerFichero(ficheroIn) );

    UtilFile.escribirFichero(datos, ficheroOut);

  }

  /**
   * Decodes any encoder mode, returning the recovered content and, for signed messages, recording
   * the signers in oCertificados and oCertificadosIncluded.
   */
  public byte[] decodifica(  User user,
                            byte[] datosIn) throws CifraFirmaException {

    try {

      Log.escribirMensaje("Verificando Datos...\n", Log.INFO);

      // Los firmantes son los de estos datos, no los de otros anteriores.
      oCertificados = null;
      oCertificadosIncluded = null;

      PKCS7DecodeStream decoder = new PKCS7DecodeStream( user, new ByteArrayInputStream(datosIn) );

      ByteArrayOutputStream fos = new ByteArrayOutputStream();

      // The 128-byte buffer only bounds each copy; any input size works because read is called
      // until it returns a negative count.
      byte[] b = new byte[128];

      for( int i = decoder.read( b ) ; i >= 0 ; i = decoder.read(b) ) {

        fos.write( b, 0, i );

      }

      //Tipo de operacion
      int operation = decoder.getOperation();

      // The mode is read after all content has been consumed; the codes are the modes codifica
      // passes to PKCS7EncodeStream, plus 4.
      switch (operation) {

        case 1:

          Log.escribirMensaje("EL FICHERO ESTA FIRMADO Y CIFRADO", Log.INFO);
          break;
        case 2:

          Log.escribirMensaje("EL FICHERO ESTA CIFRADO", Log.INFO);
          break;
        case 3:
          Log.escribirMensaje("EL FICHERO ESTA FIRMADO", Log.INFO);
          break;
        case 4:
          Log.escribirMensaje("Operacion: EXPORT_CERTIFICATES", Log.DEBUG);
          break;
        case 5:
          Log.escribirMensaje("EL FICHERO ESTA FIRMADO EN CLARO", Log.INFO);
          break;
        // Unknown codes are not logged and go on to the checks below.
        default:
      }

      //Solo si estaba firmado
      if ((operation == 3) ||
          (operation == 1) ||
          (operation == 5)) {

        // Taken for modes 1, 3 and 5, the ones that carry a signature.
        oCertificadosIncluded = decoder.getIncludedCertificates().getCertificates();

        int iSignatures = decoder.getNumberOfSignatures();
        // oCertificados is assigned before the loop, so if a signer fails validation it keeps the
        // signers read so far and null for the rest.
        oCertificados = new X509Certificate[iSignatures];

        for(int iIndex=0;iIndex<iSignatures;iIndex++) {

          oCertificados[iIndex] = decoder.getSignerCertificate(iIndex);	 		//Seleccionamos el certificado
          Log.escribirMensaje("SIGNATARIO [" + (iIndex + 1) + "]: " +
              oCertificados[iIndex].getSubjectDN().toString(),
              Log.INFO);
          Log.escribirMensaje("Autoridad Emisora: " + oCertificados[iIndex].getIssuerDN(), Log.INFO);

          // validaCertificado throws by itself on date and CA problems; it returns true only when
          // the CRL check found the certificate revoked.
          boolean bRev = validaCertificado(oCertificados[iIndex]);

          if (bRev) {

            String sMensaje = "\tError en el certificado con DN = '"
                                + oCertificados[iIndex].getSubjectDN().toString()
                                + "'. Error: El certificado está revocado.";

            Log.escribirMensaje(sMensaje, Log.ERROR);

            // One revoked signer aborts the decode and no content is returned, even though it was
            // already read into fos.
            throw new CifraFirmaException(sMensaje);

          }

        }

        Log.escribirMensaje("\n\tFIRMA CORRECTA\n", Log.INFO);

      }

      // Solo si no estaba unicamente firmado
      if (operation != 3) {

        // Runs for every mode except 3, so mode 5, mode 4 and unknown codes also log the user's
        // encryption certificate as recipient.
        Log.escribirMensaje("\tDESTINATARIO: "
            + user.getEncryptionCertificate().getSubjectDN().getName(), Log.INFO);
        Log.escribirMensaje("\n\tDESCIFRADO CORRECTO", Log.INFO);

      }

      fos.close();
      decoder.close();

      Log.escribirMensaje("\nFin de Verificación", Log.INFO);

      return fos.toByteArray();

    } catch (InvalidUserException iuex) {

      String mensaje = "Error. El usuario Entrust no es valido.";

      throw new CifraFirmaException(mensaje,iuex);

    } catch (NoSuchAlgorithmException nsaex) {

      String mensaje = "Error. El algoritmo no es valido.";

      throw new CifraFirmaException(mensaje,nsaex);

    } catch (NullPointerException npex) {

      String mensaje = "Error. No se puede realizar la operación requerida.";

      throw new CifraFirmaException(mensaje,npex);

    } catch (IOException ioex) {

      String mensaje = "Error. No se puede realizar la operación requerida.";

      throw new CifraFirmaException(mensaje,ioex);

    } catch (UserNotLoggedInException unlex) {

      String mensaje = "Error. No se puede acceder al usuario Entrust.";

      throw new CifraFirmaException(mensaje,unlex);

    }

  }

  /**
   * Returns the signers from the last decodifica that found a signed message without clearing
   * them, so it can be called repeatedly; an encrypt-only message leaves the field null and this
   * throws.
   */
  public X509Certificate[] certificadosFirma()   throws CifraFirmaException {

    if (oCertificados == null) {

      Log.escribirMensaje("\n\tNo se han encontrado certificados", Log.ERROR);
      throw new CifraFirmaException("No se han encontrado Certificados");

    }

    return oCertificados;

  }

  /**
   * Unlike certificadosFirma this is one-shot: the finally block clears the field after the return
   * value is taken, so a second call without a new decodifica throws.
   */
  public X509Certificate[] certificadosIncluidos() throws CifraFirmaException {

    try {

      if (oCertificadosIncluded == null) {

        Log.escribirMensaje("No se han encontrado certificados", Log.ERROR);

        String mensaje = "No se han encontrado Certificados.";

        throw new CifraFirmaException(mensaje);

      }

      return oCertificadosIncluded;

    } finally {

      oCertificadosIncluded = null;

    }


  }

  /**
   * Returns true only when CRL checking ran and found the certificate revoked; not yet valid,
   * expired, missing CRL distribution point and unknown CA all throw instead. With
   * comprobarCertificado false and valid dates it returns false without touching the CRL.
   */
  boolean validaCertificado(java.security.cert.X509Certificate oCertificado)
                                                         throws CifraFirmaException {

    boolean certErroneo = false;

    String sDNCertificado = oCertificado.getSubjectDN().toString();

    try {

      Log.escribirMensaje("Certificado válido.", Log.INFO);

      //Confirmamos los parametros asociados a el, que esten vigentes y en vigor
      Date Fecha = new Date();

      // Both bounds are compared with the current time: a notBefore later than now or a notAfter
      // earlier than now rejects the certificate.
      if (oCertificado.getNotBefore().compareTo(Fecha) > 0 ) {

        Log.escribirMensaje("El Certificado no ha entrado en vigor.", Log.ERROR);

        String mensaje = "El Certificado con DN='" + sDNCertificado + "' no ha entrado en vigor.";

        throw new CifraFirmaException(mensaje);

      } else if (oCertificado.getNotAfter().compareTo(Fecha) < 0) {

        String mensaje = "El Certificado con DN='" + sDNCertificado + "' esta caducado.";

        Log.escribirMensaje("ERROR: El Certificado está caducado.", Log.ERROR);
        throw new CifraFirmaException(mensaje);

      }

      Log.escribirMensaje("El certificado no está caducado.", Log.INFO);

      // VERIFICAR_CRLS is looked up per issuer DN: SI runs the CRL check, NO skips it, and any
      // other value is rejected in the else branch when a configuration file name is set.
      if ((FicheroConfiguracion.getValor(oCertificado.getIssuerDN().toString(), "VERIFICAR_CRLS").equals("SI")) &&
           comprobarCertificado) {

        boolean bRev = false;

        try {

          bRev = certificadoRevocado(oCertificado);

        } catch (CifraFirmaException cfex) {

          //No se localizo el punto de distribucion
          String mensaje = "No se encontró el punto de distribución de la CRL para el Certificado con DN='" + sDNCertificado + "'.";

          // Any CifraFirmaException from the revocation check is treated as a missing CRL
          // distribution point; its message is only logged and the new exception carries no cause.
          Log.escribirMensaje("No se encontró el punto de distribución de la CRL:" +  cfex.getMessage(), Log.ERROR);

          throw new CifraFirmaException(mensaje);

        }

        if (bRev) {

          certErroneo = true;

        } else {

          Log.escribirMensaje("El certificado no está revocado.", Log.INFO);

        }

      } else if ((!(FicheroConfiguracion.getValor(oCertificado.getIssuerDN().toString(), "VERIFICAR_CRLS").equals("NO"))) &&
          (FicheroConfiguracion.getNombreFichero() != null) &&
          comprobarCertificado) {

        // Reached for an issuer whose setting is neither SI nor NO, with checking enabled and a
        // configuration file named; with no file name such a certificate returns false here.
        String mensaje = "No existen datos para esa CA o la CA no es de confianza, CA='" + oCertificado.getIssuerDN().toString() + "'.";

        throw new CifraFirmaException(mensaje);

      }

      return certErroneo;

    } catch (CifraFirmaException ex) {

      throw ex;

    }

  }

  private boolean certificadoRevocado(java.security.cert.X509Certificate certificado)
                                                                          throws CifraFirmaException {

    // The revocation lookup is done by CertificateValidator, built with a null argument; a true
    // result is what validaCertificado treats as revoked.
    CertificateValidator verificador = new CertificateValidator(null);
    return verificador.certificadoRevocado(certificado);

	}

}
