package criptografia.firmaycifra;

import com.ibm.security.pkcs1.PKCS1;
import com.ibm.security.pkcs7.Content;
import com.ibm.security.pkcs7.ContentInfo;
import com.ibm.security.pkcs7.Data;
import com.ibm.security.pkcs7.EncryptedContentInfo;
import com.ibm.security.pkcs7.EnvelopedData;
import com.ibm.security.pkcs7.IssuerAndSerialNumber;
import com.ibm.security.pkcs7.RecipientInfo;
import com.ibm.security.pkcs7.SignedAndEnvelopedData;
import com.ibm.security.pkcs7.SignedData;
import com.ibm.security.pkcs7.SignerInfo;
import com.ibm.security.pkcs9.SigningTime;
import com.ibm.security.pkcsutil.PKCSAttribute;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import criptografia.almacen.Almacen;
import criptografia.exception.CifraFirmaException;
import criptografia.utiles.CertYFecha;
import criptografia.utiles.FicheroConfiguracion;
import criptografia.utiles.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Clase de firma y cifrado de datos en formato PKCS#7.
 * 
 * <p>
 * La clase contiene métodos para firmar, cifrar, comprobar la firma y descifrar
 * un mensaje, asi como firmar y cifrar un mensaje.
 * </p>
 * <p>
 * Se puede verificar la firma del mensaje y la validez de los certificados
 * utilizados en la firma.
 * </p>
 * <p>
 * La comprobación de revocación de los certificados se hace consultando el
 * estado de los mismos en la lista de CRLs (Certificate Revocation List).
 * </p>
 */
public class FirmaYCifraClase2SUN_IBM_CSP {
    /**
     * Tamano de la clave de cifrado
     */
    private int keysize = 0;

    /**
     * URL del servidor OCSP
     */
    private String urlOCSP = null;

    /**
     * Objeto de tipo algoritmo de firma
     */
    private String algFirma = null;

    /**
     * Objeto de tipo algoritmo de cifrado
     */
    private String algCifra = null;

    /**
     * Indica si se comprueban los certificados
     */
    private boolean bVerificarCertificados = true;

    /**
     * Variable para saber si se usa tarjeta
     */
    private boolean tarjeta = false;

    /**
     * Almacen con los certificados de los usuarios
     */
    public Almacen alm = null;
    /**
     * Almacén donde se guardan los certificados de las CA de confianza
     */
    public Almacen almacenCas = null;

    private ArrayList certificadosFirma = null;
    private ArrayList certYFecha = null;
    boolean comprobarFechas = false;

    // Se almacenan los resultados de la verificacion.
    private Vector erroresVerificacion = new Vector();

    // Constantes con el texto de los errores que se producen en la
    // verificacion de los documentos.
    public static final String ERROR_CONTENIDO_MODIFICADO = "Error: El contenido ha sido modificado.";
    public static final String ERROR_ARCHIVO_INCORRECTO = "Error: Formato de archivo incorrecto.";
    public static final String ERROR_PROPOSITO_NO_FIRMA = "Error: El certificado del signatario no tiene propositos de uso para Firma Digital.";
    public static final String ERROR_CERTIFICADO_INVALIDO = "Error: Certificado inválido.";
    public static final String ERROR_CERTIFICADO_NO_VIGOR = "Error: El Certificado no ha entrado en vigor.";
    public static final String ERROR_CERTIFICADO_CADUCADO = "Error: El Certificado está caducado.";
    public static final String ERROR_CERTIFICADO_REVOCADO = "Error: El certificado está revocado.";
    public static final String ERROR_CLAVE_PRIVADA = "Error: No se pudo recuperar la clave privada.";
    public static final String ERROR_NO_DESTINATARIO = "Error: Usted no se encuentra en la lista de destinatarios.";
    public static final String WARNING_FIRMA_NO_VALIDA = "Warning: La firma digital no es válida en el ámbito de la Seguridad Social.";

    /**
     * Constructor de la clase
     * 
     * @param almacen
     *            objeto Almacen con el almacen de usuario
     * @param almacenCas
     *            objeto Almacen con las CAs de confianza.
     * @param algoritmoFirma
     *            <code>String</code> con el nombre del algoritmo de firma
     * @param algoritmoCifra
     *            <code>String</code> con el nombre del algoritmo de cifrado
     * @param longitudAlgoritmo
     *            <code>int</code> con la longitud de la clave de cifrado
     * @param bVerificarCertificados
     *            true si se comprueban los certificados o false en caso
     *            contrario
     */
    public FirmaYCifraClase2SUN_IBM_CSP(Almacen almacen, Almacen almacenCas,
            String algoritmoFirma, String algoritmoCifra, int longitudAlgoritmo,
            boolean bVerificarCertificados) throws CifraFirmaException {

        this.alm = almacen;
        this.almacenCas = almacenCas;
        this.algFirma = algoritmoFirma;
        this.algCifra = algoritmoCifra;
        this.keysize = longitudAlgoritmo;
        this.bVerificarCertificados = bVerificarCertificados;
        this.tarjeta = false;

        // Leemos el fichero de configuración para saber que comprobaciones
        // debemos aplicar a los certificados.
        FicheroConfiguracion.LeerIni();

    }

    public FirmaYCifraClase2SUN_IBM_CSP(Almacen almacen, Almacen almacenCas,
            String algoritmoFirma, String algoritmoCifra, int longitudAlgoritmo,
            boolean bVerificarCertificados, boolean tarjeta)
            throws CifraFirmaException {

        this.alm = almacen;
        this.almacenCas = almacenCas;
        this.algFirma = algoritmoFirma;
        this.algCifra = algoritmoCifra;
        this.keysize = longitudAlgoritmo;
        this.bVerificarCertificados = bVerificarCertificados;
        this.tarjeta = tarjeta;

        // Leemos el fichero de configuración para saber que comprobaciones
        // debemos aplicar a los certificados.
        FicheroConfiguracion.LeerIni();

    }

    /**
     * Método para firmar digitalmente un mensaje.
     * 
     * @param datos
     *            <code>byte[]</code> con los datos a firmar
     * @param arrayCert
     *            certificados con los que se va a firmar
     * @param pwdPrivateKey
     *            passwords de las claves privadas
     * @param incluyeContenido
     *            true si la firma incluye los datos firmados
     * 
     * @throws CifraFirmaException
     * @return <code>byte[]</code> con los datos firmados en formato PKCS#7
     * 
     */
    public byte[] firmar(byte[] datos, X509Certificate[] arrayCert,
            String[] pwdPrivateKey, boolean incluyeContenido)
            throws CifraFirmaException {
        byte[] byteData = null;

        if (arrayCert.length != pwdPrivateKey.length) {
            throw new CifraFirmaException(
                    "La longitud del array de certificados no "
                            + "coincide con la longitud del array de passwords.");

        }

        try {

            // Recopilamos datos para la firma
            Log.escribirMensaje("Firmando Datos...\n", Log.INFO);

            // Creamos un objeto de la clase Data con los datos a firmar
            Data cdata = new Data();
            cdata.setData(datos);

            // Construimos un objeto ContentInfo con los datos a firmar
            ContentInfo contentInfo = new ContentInfo(cdata);

            // Inicializamos variables
            CRL[] crls = null;
            PKCSAttributes signedAttributes = null;
            PKCSAttributes unsignedAttributes = null;

            // Seleccionamos el algoritmo de firma
            String signatureAlgorithm = algFirma;
            Log
                    .escribirMensaje("\tAlgoritmo de Firma: "
                            + signatureAlgorithm, Log.DEBUG);

            PrivateKey[] privateKeys = new PrivateKey[arrayCert.length];

            for (int i = 0; i < privateKeys.length; i++) {

                Log.escribirMensaje("\tSIGNATARIO [" + (i + 1) + "]: "
                        + arrayCert[i].getSubjectDN(),
                        Log.INFO);
                if (alm.getComprobarPropositoUso()) {

                    String Propositos = verificaProposito(arrayCert[i], "F");
                    Log.escribirMensaje("\tPropositos de uso: " + Propositos,
                            Log.DEBUG);
                }

                Log.escribirMensaje("\tAutoridad Emisora: "
                        + arrayCert[i].getIssuerDN().getName(),
                        Log.INFO);

                privateKeys[i] = alm.getClavePrivada(alm.getAliasConDN(arrayCert[i]
                        .getSubjectDN().getName()), pwdPrivateKey[i]);
                Log.escribirMensaje("\tAlgoritmo de la clave privada: "
                        + privateKeys[i].getAlgorithm(),
                        Log.INFO);

                // No coincide el algoritmo de firma con el del certificado.
                if (algFirma.indexOf(privateKeys[i].getAlgorithm()) == -1) {
                    Log
                            .escribirMensaje(
                                    "El algoritmo de firma seleccionado en la configuración, no es compatible con el\n"
                                            + "\t algoritmo de la clave privada.",
                                    Log.ERROR);

                    Log.escribirMensaje("Fin de Firma", Log.ERROR);

                    throw new CifraFirmaException(
                            "ERROR: El algoritmo de firma seleccionado en la configuración, no es compatible con "
                                    + "el algoritmo de la clave privada.");
                }
            }

            // Realizamos la firma.
            boolean signatureOnly = false;
            SignedData signedData = new SignedData(arrayCert, crls, contentInfo,
                    signatureAlgorithm, privateKeys, signedAttributes,
                    unsignedAttributes, signatureOnly);

            // Si es detached retiramos el contenido
            if (!incluyeContenido)
                signedData.removeContent();

            ContentInfo ciSignedData = new ContentInfo(signedData);
            byteData = ciSignedData.encode();
            Log.escribirMensaje("\tDatos Firmados", Log.INFO);
        } catch (IOException e) {
            String mensaje = "Error al firmar. Error al acceder al almacen";
            throw new CifraFirmaException(mensaje, e);

        } catch (PKCSException e) {
            String mensaje = "Error al firmar. No se puede acceder al PKCS.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchAlgorithmException e) {
            String mensaje = "Error al firmar. Algoritmo no encontrado.";
            throw new CifraFirmaException(mensaje, e);
        }

        return byteData;
    }

    /**
     * Método para cifrar un mensaje.
     * 
     * <p>
     * Para cifrar se crea como clave simétrica una cadena aleatoria y se
     * cifrará la clave con la clave pública de los destinarios.
     * </p>
     * 
     * <p>
     * El mensaje sólo podrá ser descifrado por aquellas partes que dispongan de
     * su clave privada y la clave simétrica usada para cifrar.
     * </p>
     * 
     * @param datos
     *            <code>byte[]</code> con los datos a cifrar
     * @param certificados
     *            array de certificados de los destinatarios del mensaje
     * 
     * @throws CifraFirmaException
     * @return <code>byte[]</code> con los datos cifrados en formato PKCS#7
     */
    public byte[] cifrar(byte[] datos, X509Certificate[] certificados)
            throws CifraFirmaException {
        try {

            // Recopilamos informacion para cifrar.
            // Creamos un objeto de la clase Data con los datos a cifrar
            Data cdata = new Data();
            cdata.setData(datos);

            // Construimos un objeto ContentInfo con los datos a cifrar
            ContentInfo ci = new ContentInfo(cdata);

            PKCSAttributes unprotectedAttrs = new PKCSAttributes();
            PKCSAttribute attr1 = new PKCSAttribute(PKCSOID.UNSTRUCTURED_NAME_OID,
                    "unstructuredName");

            unprotectedAttrs = unprotectedAttrs.addAttribute(attr1);

            Log.escribirMensaje("Cifrando datos...\n", Log.INFO);

            // Seleccionamos el algoritmo de cifra
            String cipherAlg = algCifra;
            Log.escribirMensaje("\tAlgoritmo de cifra: " + cipherAlg
                    + "    [" + keysize + "] Bits", Log.INFO);

            // Hay que comprobar y eliminar todos los certificados que no sean
            // de tipo RSA
            boolean ExistenDestinatariosNoRSA = false;
            PublicKey pbk = null;
            int j = 0;
            for (int i = 0; i < certificados.length; i++) {
                if (certificados[i] != null) {
                    Log.escribirMensaje("\tDestinatario [" + (i + 1) + "]: "
                            + certificados[i].getSubjectDN(),
                            Log.DEBUG);
                    pbk = certificados[i].getPublicKey();
                    if (pbk.getAlgorithm().equals("RSA")) {
                        j++;
                    } else {
                        Log.escribirMensaje("Clave publica:"
                                + pbk.getAlgorithm(), Log.DEBUG);
                        ExistenDestinatariosNoRSA = true;
                        Log.escribirMensaje("NO se cifrará para este destinatario", 
                        		Log.DEBUG);
                    }
                }
            }
            X509Certificate[] certificadosRSA = new X509Certificate[j];

            // Ahora copiamos los certificado con clave RSA en certificadosRSA
            j = 0;
            for (int i = 0; i < certificados.length; i++) {
                if (certificados[i] != null) {
                    pbk = certificados[i].getPublicKey();
                    if (pbk.getAlgorithm().equals("RSA")) {
                        certificadosRSA[j] = certificados[i];
                        j++;
                    }
                }
            }
            if (j == 0) {
                throw new CifraFirmaException(
                        "Ningún certificado cumplia los requisitos para cifrar el documento.");
            }

            // Los datos se cifran con un algoritmo simetrico y su clave se
            // cifra con la clave publica de cada destinatario, para que cada
            // uno pueda recuperar posteriormente la clave simetrica.
            byte[] byteData = null;
            if (!this.tarjeta) {
                EnvelopedData ed = new EnvelopedData(certificadosRSA, ci,
                        cipherAlg,
                        keysize,
                        unprotectedAttrs);

                ContentInfo ciEnvelopedData = new ContentInfo(ed);
                byteData = ciEnvelopedData.encode();
            } else {
                // Con tarjeta se cifran los datos directamente con el
                // certificado del primer destinatario.
                Cipher cifrar = Cipher.getInstance(cipherAlg);
                cifrar.init(Cipher.ENCRYPT_MODE, certificadosRSA[0]);

                byteData = cifrar.doFinal(datos);

            }

            // Si existen destinatarios del mensaje para los que no se ha
            // podido cifrar, presentamos un mensaje de advertencia.
            if (ExistenDestinatariosNoRSA)
            {
                Log
                        .escribirMensaje(
                                "\n\tAVISO: No se ha cifrado para algunos destinatarios porque las claves públicas \n\tson de tipo DSA",
                                Log.WARN);
            }

            Log.escribirMensaje("\nDatos Cifrados", Log.INFO);

            return byteData;

        } catch (IOException e) {

            String mensaje = "Error al cifrar. No se pueden leer los datos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (PKCSException e) {
            String mensaje = "Error al cifrar. No se puede construir la cadena de cifra.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchAlgorithmException e) {
            String mensaje = "Error al cifrar. El algoritmo de cifra no es valido.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchPaddingException e) {
            String mensaje = "Error al cifrar. No se puede calcular el relleno de la cifra.";
            throw new CifraFirmaException(mensaje, e);

        } catch (InvalidKeyException e) {
            String mensaje = "Error al cifrar. El certificado no es valido.";
            throw new CifraFirmaException(mensaje, e);

        } catch (IllegalBlockSizeException e) {
            String mensaje = "Error al cifrar. Tamaño de bloque ilegal.";
            throw new CifraFirmaException(mensaje, e);

        } catch (BadPaddingException e) {
            String mensaje = "Error al cifrar. No se puede calcular el relleno de la cifra.";
            throw new CifraFirmaException(mensaje, e);
        }
    }

    /**
     * Método para presentar un mensaje y comprobar la autenticidad del mismo
     * junto con la vigencia de los certificados utilizados para la firma.
     * 
     * <p>
     * Acepta como entrada el mensaje en formato PKCS#7 y presenta el mensaje
     * original.
     * </p>
     * <p>
     * El mensaje puede estar sólo cifrado, sólo firmado o simultaneamente
     * cifrado y firmado.
     * <p>
     * <p>
     * Además de presentar el mensaje original comprobará la identidad del
     * remitente y la validez de los certificados utilizados en la firma.
     * </p>
     * 
     * @param datos_entrada
     * @param pwdPrivateKey
     * @throws CifraFirmaException
     * @return El mensaje en el formato original
     */
    public byte[] verificar(byte[] datos_entrada, String pwdPrivateKey) throws CifraFirmaException {

    	certificadosFirma = new ArrayList();
        certYFecha = new ArrayList();
        byte[] TextoEnClaro = null;

        Log.escribirMensaje("Verificando Datos...\n", Log.INFO);
        boolean firmaValida = true;
        ContentInfo ci = null;

        try {
            ci = new ContentInfo(datos_entrada, "IBMJCE");
        } catch (IOException eci) {
            Log.escribirMensaje("\tError: Formato de archivo incorrecto",
                    Log.ERROR);
            Log.escribirMensaje("\nFin de verificación", Log.ERROR);
            String mensaje = "Formato de datos incorrecto. El mensaje ha " +
            		"podido ser modificado despues de realizar la firma.";
            throw new CifraFirmaException(mensaje, eci);
        }

        // Se repite mientras queden datos firmados o cifrados.
        while (ci.isSignedAndEnvelopedData() || ci.isSignedData()
                || ci.isEnvelopedData()) {
            // El mensaje original contiene un archivo firmado y cifrado a la
            // vez.
            if (ci.isSignedAndEnvelopedData()) {
                Log.escribirMensaje("LOS DATOS ESTAN FIRMADOS Y CIFRADOS",
                        Log.INFO);
                SignedAndEnvelopedData sed = null;

                try {
                    try {
                        sed = (SignedAndEnvelopedData) ci.getContent();
                    } catch (Exception e) {
                        Log
                                .escribirMensaje(
                                        "\tError: Formato de archivo incorrecto",
                                        Log.ERROR);
                        Log.escribirMensaje("\nFin de verificación",
                                Log.ERROR);
                        String mensaje = "Formato de datos incorrecto.";
                        throw new CifraFirmaException(mensaje, e);
                    }

                    SignerInfo[] firmantes = sed.getSignerInfos();
                    Certificate[] cfirma = sed.getCertificates();
                    for (int i = 0; cfirma != null && i < firmantes.length; i++) {
                        SigningTime time = firmantes[i].getSigningTime();
                        Date d = time.getDate();
                        for (int j = 0; j < cfirma.length; j++) {
                            if (firmantes[i].hasCertificate(cfirma[j])) {
                                certificadosFirma.add(cfirma[j]);
                                certYFecha.add(new CertYFecha(
                                        (X509Certificate) cfirma[j], d));
                            }
                        }
                    }

                    int i = 0;
                    if (cfirma == null) { // Si el mensaje se envio sin
                        // certificados.
                        Log
                                .escribirMensaje(
                                        "\tNo se han adjuntado los certificados de firma",
                                        Log.INFO);
                        for (i = 0; i < firmantes.length; i++) {
                            Log.escribirMensaje("\t"
                                    + firmantes[i].getSignerIdentifier() + "\n",
                                    Log.INFO);
                        }
                    } else { // El mensaje incluye los certificados del firmante
                        Certificate[] ValidaCerts = new Certificate[firmantes.length];
                        int j = 0;
                        boolean ExistenCertDeFirma = false;
                        for (int k = 0; k < firmantes.length; k++) {
                            for (int h = 0; h < cfirma.length; h++) {
                                if (firmantes[k].hasCertificate(cfirma[h])) {
                                    ExistenCertDeFirma = true;
                                    ValidaCerts[j] = cfirma[h];
                                    j = j + 1;
                                }
                            }
                        }

                        Certificate[] ValidaCerts1 = new Certificate[j];
                        for (int k = 0; k < ValidaCerts1.length; k++) {
                            ValidaCerts1[k] = ValidaCerts[k];
                        }
                        boolean CertificadosValidos = true;

                        if (ExistenCertDeFirma) {
                            if (bVerificarCertificados) {
                                CertificadosValidos = validaCertificados(ValidaCerts1);
                            } else {
                                Log
                                        .escribirMensaje(
                                                "\n\tNo se Validan los certificados",
                                                Log.INFO);
                            }
                        } else {
                            CertificadosValidos = false;
                        }

                        if (CertificadosValidos) {
                            if (bVerificarCertificados) {
                                Log
                                        .escribirMensaje(
                                                "\n\tCERTIFICADOS DE FIRMA VALIDOS",
                                                Log.INFO);
                            }
                        } else {
                            Log.escribirMensaje(
                                    "\n\tCERTIFICADOS DE FIRMA INVALIDOS",
                                    Log.ERROR);
                            throw new CifraFirmaException(ERROR_CERTIFICADO_INVALIDO);
                        }

                    }

                    // los datos han sido cifrados Los destinatarios figuraran
                    // en RecipientInfos.
                    RecipientInfo[] destinatarios = sed.getRecipientInfos();
                    X509Certificate[] certificados = alm.getCertificados();

                    // Recorreremos el almacen de certificados buscando en
                    // certificado coincidente con los destinatarios. Si lo
                    // encontramos, recuperaremos la clave simetrica y
                    // pasaremos a descifrar el resto.
                    boolean existeCertAlmacen = false;
                    int j = 0;
                    for (i = 0; i < destinatarios.length; i++) {
                        for (j = 0; j < certificados.length; j++) {
                            if (certificados[j].getSerialNumber().equals(
                                    ((IssuerAndSerialNumber) destinatarios[i]
                                            .getRecipientIdentifier())
                                            .getSerialNumber())) {
                                existeCertAlmacen = true;
                                break;
                            }
                        }
                        if (existeCertAlmacen)
                            break;
                    }

                    if (!existeCertAlmacen) { // No está en la lista de
                        // destinatarios
                        Log
                                .escribirMensaje(
                                        "\tUsted no se encuentra en la lista de destinatarios",
                                        Log.WARN);

                        Log.escribirMensaje("\nFin de Verificación",
                                Log.INFO);
                        throw new CifraFirmaException(
                                "Error: Usted no se encuentra en la lista de destinatarios.");
                    }

                    Log.escribirMensaje("\n\tDESTINATARIO: "
                            + certificados[j].getSubjectDN(),
                            Log.DEBUG);

                    PrivateKey privateKey = null;


                    if (pwdPrivateKey == null && !alm.esDeTipoIE()){
                        String mensaje = "No se ha introducido la contraseña del almacen.";
                        throw new CifraFirmaException(mensaje);
                    } else {
                        privateKey = alm
                                .getClavePrivada(alm
                                        .getAliasConDN(certificados[j]
                                                .getSubjectDN().getName()),
                                        pwdPrivateKey);
                    }

                    if (privateKey == null) {// No se pudo recuperar la
                        // clave privada
                        Log
                                .escribirMensaje(
                                        "Error: No se pudo recuperar la clave privada.\nFin de verificación",
                                        Log.INFO);
                        throw new CifraFirmaException(
                                "Error: No se pudo recuperar la clave privada.");
                    } else { // SI pudimos recuperar la clave privada.
                        if (!tarjeta) {
                            byte[] claveSimetrica = destinatarios[i]
                                    .decryptKey(privateKey);

                            EncryptedContentInfo eci = sed
                                    .getEncryptedContentInfo();
                            ContentInfo cid = eci.decrypt(claveSimetrica);

                            Content content = cid.getContent();
                            Data contentData = (Data) content;
                            TextoEnClaro = contentData.getData();
                        } else {
                            Cipher descifrar = Cipher.getInstance(algCifra);
                            descifrar.init(Cipher.DECRYPT_MODE, privateKey);

                            // La tarjeta descifra la clave simetrica del destinatario; con ella, el contenido.
                            byte[] claveSimetrica = descifrar.doFinal(destinatarios[i].getEncryptedKey());
                            TextoEnClaro = ((Data) sed.getEncryptedContentInfo()
                                    .decrypt(claveSimetrica).getContent()).getData();

                        }
                        // La firma de cada firmante debe cubrir el contenido descifrado.
                        for (int k = 0; k < certificadosFirma.size(); k++) {
                            if (!sed.verify((Certificate) certificadosFirma.get(k), TextoEnClaro)) {
                                Log.escribirMensaje("\tCONTENIDO: Ha sido modificado.", Log.ERROR);
                                throw new CifraFirmaException(ERROR_CONTENIDO_MODIFICADO);
                            }
                        }
                        Log.escribirMensaje("\n\tFIRMA y CIFRA CORRECTA",
                                Log.INFO);
                    }
                } catch (IOException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);

                    String mensaje = "Error de I/O al verifiar.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (PKCSException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar. Fallo el acceso al PKCS.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (NoSuchAlgorithmException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (NoSuchPaddingException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (InvalidKeyException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (IllegalBlockSizeException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar.";
                    throw new CifraFirmaException(mensaje, e);

                } catch (BadPaddingException e) {
                    Log.escribirMensaje(
                            "\tError: " + e.getMessage()
                                    + "\nFin de verificación", Log.ERROR);
                    String mensaje = "Error al verificar.";
                    throw new CifraFirmaException(mensaje, e);

                }
            }

            if (ci.isEnvelopedData()) {
                Log.escribirMensaje("LOS DATOS ESTAN CIFRADOS",
                        Log.INFO);

                TextoEnClaro = this.descifraDatos(ci, pwdPrivateKey);

            }

            if (ci.isSignedData()) {// El mensaje original contiene un archivo
                // firmado.
                try {
                    Log.escribirMensaje("LOS DATOS ESTAN FIRMADOS",
                            Log.INFO);
                    SignedData signedData = (SignedData) ci.getContent();
                    TextoEnClaro = signedData.getEncapsulatedContentInfo()
                            .getContent();

                    SignerInfo[] firmantes = signedData.getSignerInfos();
                    Certificate[] certificados = signedData.getCertificates();

                    for (int i = 0; i < firmantes.length; i++) {
                        SigningTime time = firmantes[i].getSigningTime();
                        Date d = time.getDate();
                        for (int j = 0; j < certificados.length; j++) {
                            if (firmantes[i].hasCertificate(certificados[j])) {
                                certificadosFirma
                                        .add(certificados[j]);
                                certYFecha
                                        .add(new CertYFecha(
                                                (X509Certificate) certificados[j],
                                                d));
                            }
                        }
                    }
                    Certificate[] ValidaCerts = new Certificate[certificados.length];
                    int j = 0;
                    boolean ExistenCertDeFirma = false;
                    for (int i = 0; i < certificados.length; i++) {
                        if (signedData.verify(certificados[i], TextoEnClaro)) {
                            ExistenCertDeFirma = true;
                            ValidaCerts[j] = certificados[i];
                            j = j + 1;
                        } else {
                            firmaValida = false;
                        }
                    }

                    Certificate[] ValidaCerts1 = new Certificate[j];

                    for (int i = 0; i < ValidaCerts1.length; i++) {
                        ValidaCerts1[i] = ValidaCerts[i];
                    }

                    // Por lo menos uno de los certificados debe ser válido,
                    // de lo contrario NO HAY FIRMA
                    if (ExistenCertDeFirma) {
                        Log.escribirMensaje("\tCONTENIDO: No ha sido alterado.",
                                Log.INFO);
                        if (bVerificarCertificados) {
                            firmaValida = this.validaCertificados(ValidaCerts1);
                        } else {
                            firmaValida = true;
                        }
                        if (firmaValida) {

                            Log.escribirMensaje("\n\tFIRMA CORRECTA",
                                    Log.INFO);
                        } else {
                            Log.escribirMensaje("\n\tFIRMA INVALIDA",
                                    Log.INFO);

                        }
                    } else {
                        Log.escribirMensaje("\tCONTENIDO: Ha sido modificado.",
                                Log.INFO);
                        throw new CifraFirmaException(
                                "CONTENIDO: Ha sido modificado.");
                    }
                } catch (PKCSException ex) {
                    Log.escribirMensaje(
                            "\tError: " + ex.getMessage()
                                    + "\nFin de Verificación", Log.ERROR);
                    String mensaje = "Error al verificar la firma. ";
                    throw new CifraFirmaException(mensaje, ex);

                } catch (NoSuchAlgorithmException ex) {
                    Log.escribirMensaje(
                            "\tError: " + ex.getMessage()
                                    + "\nFin de Verificación", Log.ERROR);

                    String mensaje = "Error al verificar la firma. ";
                    throw new CifraFirmaException(mensaje, ex);

                } catch (IOException ex) {
                    Log.escribirMensaje(
                            "\tError: " + ex.getMessage()
                                    + "\nFin de Verificación", Log.ERROR);

                    String mensaje = "Error al verificar la firma. ";
                    throw new CifraFirmaException(mensaje, ex);

                }
            }

            try {
                ci = new ContentInfo(TextoEnClaro);

            } catch (Exception eci) {
                break;
            }
        }

        Log.escribirMensaje("\nFin de Verificación", Log.INFO);
        return TextoEnClaro;
    }

    /**
     * Método para desencriptar un mensaje.
     * 
     * <p>
     * El mensaje estará encriptado, por lo tanto es necesario un certificado y
     * una clave privada para descifrarlo.
     * </p>
     * <p>
     * Los datos se leen en formato PKCS#7
     * </p>
     * <p>
     * El mensaje será desencriptado con la clave privada correspondiente a uno
     * de los certificados en posesion del usuario (recipiente) y la clave
     * simétrica utilizada para cifrar (encriptar) el contenido.
     * </p>
     * 
     * @param datos
     *            <code>byte[]</code> con los datos a descifrar
     * @param pwdPrivateKey
     *            <code>String</code> con la clave privada
     * @throws CifraFirmaException
     * @return <code>byte[]</code> con con los datos en el formato original
     */
    public byte[] descifraDatos(byte[] datos, String pwdPrivateKey)
            throws CifraFirmaException {
        return descifraDatos(datos, null, pwdPrivateKey);
    }

    public byte[] descifraDatos(byte[] datos, String alias, String pwdPrivateKey)
            throws CifraFirmaException {
        
        byte[] descifrado = new byte[1024];
        
        try {
            PrivateKey privateKey;
            
            if (this.tarjeta){
            	privateKey = (PrivateKey) alm.getKeyStore().getKey(alias, null);
                if (privateKey == null) {
                    throw new CifraFirmaException(ERROR_CLAVE_PRIVADA);
                }
                // Información de los proveedores de seguridad
                Provider[] prov = Security.getProviders();
                for (int s = 0; s < prov.length; s++) {
                    Log.escribirMensaje(prov[s].getName(), Log.DEBUG);
                    Log.escribirMensaje(prov[s].getInfo(), Log.DEBUG);
                }
                Log.escribirMensaje("Alg format: "
                        + privateKey.getAlgorithm(), Log.DEBUG);
                Cipher descifrar = Cipher.getInstance(algCifra);
                descifrar.init(Cipher.DECRYPT_MODE, privateKey);

                descifrado = descifrar.doFinal(datos);
            }else // si no tenemos una tarjeta usaremos el flujo normal
            {
                ContentInfo ci = new ContentInfo(datos);
    
                descifrado = this.descifraDatos(ci, pwdPrivateKey);
            }

        } catch (IOException e) {
            String mensaje = "Error al descifrar los datos. El array a dscifrar no es correcto";
            throw new CifraFirmaException(mensaje, e);

        } catch (KeyStoreException e) {
            String mensaje = "Error al descifrar los datos. No se pude acceder al lamacen de certificados.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchAlgorithmException e) {
            String mensaje = "Error al descifrar los datos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (UnrecoverableKeyException e) {
            String mensaje = "Error al descifrar los datos. No se puede recuperar la clave del almacen de certifcados.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchPaddingException e) {
            String mensaje = "Error al descifrar los datos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (InvalidKeyException e) {
            String mensaje = "Error al descifrar los datos. La clave privada " +
            		"obtenida del almacen no es valida.";
            throw new CifraFirmaException(mensaje, e);

        } catch (IllegalBlockSizeException e) {
            String mensaje = "Error al descifrar los datos. Tamaño de bloque " +
            		"ilegal, los datos a descifrar son erroneos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (BadPaddingException e) {
            String mensaje = "Error al descifrar los datos.";
            throw new CifraFirmaException(mensaje, e);

        }
        return descifrado;
    }

    /**
     * Método para recibir un EnvelopedData y descifrarlo <EnvelopedData>
     * ::=SEQUENCE { version Version, recipientInfos RecipientInfos,
     * encryptedContentInfo EncrypedContentInfo, }
     * 
     */
    public byte[] descifraDatos(ContentInfo ci, String pwdPrivateKey)
            throws CifraFirmaException {
        byte[] decryptedBytes = null;
        try {

            EnvelopedData envData = null;
            try {
                envData = (EnvelopedData) ci.getContent();
            } catch (Exception e) {
                Log.escribirMensaje("\tError: Formato de datos incorrecto",
                        Log.ERROR);
                String mensaje = "Formato de datos incorrecto.";
                throw new CifraFirmaException(mensaje, e);
            }
            RecipientInfo[] destinatarios = envData.getRecipientInfos();
            X509Certificate[] certificados = alm.getCertificados();

            boolean existeCertAlmacen = false;
            int i = 0;
            int j = 0;
            for (i = 0; i < destinatarios.length; i++) {
                for (j = 0; j < certificados.length; j++) {
                    // Se compara el numero de serie y el emisor
                    if (certificados[j]
                            .getSerialNumber()
                            .equals(
                                    ((IssuerAndSerialNumber) destinatarios[i]
                                            .getRecipientIdentifier())
                                            .getSerialNumber())
                            && certificados[j].getIssuerDN().toString().equals(
                                    ((IssuerAndSerialNumber) destinatarios[i]
                                            .getRecipientIdentifier())
                                            .getIssuer().getName())) {
                        existeCertAlmacen = true;
                        break;
                    }
                }
                if (existeCertAlmacen)
                    break;
            }

            // Si el usuario está en la lista de destinarios.
            if (existeCertAlmacen) {
                Log.escribirMensaje("\tDESTINATARIO: "
                        + certificados[j].getSubjectDN(),
                        Log.INFO);
                PrivateKey privateKey = null;
                try {

					if (pwdPrivateKey == null && !this.tarjeta){
						throw new CifraFirmaException("No existe contraseña del almacen");
					}
                    privateKey = alm.getClavePrivada(alm
                            .getAliasConDN(certificados[j].getSubjectDN()
                                    .getName()), pwdPrivateKey);

                } catch (CifraFirmaException ePvk) {
                    Log.escribirMensaje("\tError al leer la clave privada",
                            Log.ERROR);
                    throw ePvk;
                }

                ContentInfo decryptedCinfo = envData.decrypt(
                        privateKey, certificados[j]);
                Content content = decryptedCinfo.getContent();
                Data contentData = (Data) content;
                decryptedBytes = contentData.getData();

                Log.escribirMensaje("\n\tDESCIFRADO CORRECTO.",
                        Log.INFO);
                return decryptedBytes;
            } else {
                Log
                        .escribirMensaje(
                                "\tUsted no se encuentra entre la lista de destinatarios",
                                Log.ERROR);
                throw new CifraFirmaException(
                        "Usted no se encuentra en la lista de destinatarios");
            }
        } catch (IOException e) {

            String mensaje = "Error al descifrar los datos. No se puede acceder a los datos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (PKCSException e) {
            String mensaje = "Error al descifrar los datos. Error al manejar el PKCS.";
            throw new CifraFirmaException(mensaje, e);

        }
    }

    /**
     * Método para firmar y encriptar (firmar digitalmente y cifrar) datos.
     * 
     * <p>
     * Cifra y firma digitalmente los datos con alguno de los sistemas
     * criptográficos permitidos. Sólo se cifra para los destinatarios con
     * clave pública RSA.
     * </p>
     * 
     * 
     * @param datos
     *            <code>byte[]</code> con los datos a firmar y cifrar
     * @param certsFirma
     *            certificados con los que se va a firmar
     * @param certsCifra
     *            certificados del los destinatarios del mensaje
     * @param pwdPrivateKey
     *            passwords de las claves privadas que utilizaremos para la
     *            firma
     * @throws CifraFirmaException
     * @return <code>byte[]</code> con los datos firmados y cifrados en formato
     *         PKCS#7
     */
    public byte[] firmaycifra(byte[] datos, X509Certificate[] 
            certsFirma,
            X509Certificate[] certsCifra, 
            String[] pwdPrivateKey)
            throws CifraFirmaException {

        Log.escribirMensaje("Firmando y Cifrando los datos...\n", Log.INFO);

        try {
            // Creamos un objeto de la clase Data con los datos a firmar
            Data cdata = new Data();
            cdata.setData(datos);

            // Construimos un objeto ContentInfo con los datos a firmar
            ContentInfo contentInfo = new ContentInfo(cdata);

            // //////////////////// Cifrar ///////////////////////////

            Log.escribirMensaje("\tAlgoritmo de cifra: " + algCifra
                    + "    [" + keysize + "] Bits", Log.DEBUG);
            // Hay que comprobar y eliminar todos los certificados que no sean
            // de tipo RSA.
            PublicKey pbk = null;
            int j = 0;
            for (int i = 0; i < certsCifra.length; i++) {
                Log.escribirMensaje("\tDESTINATARIO [" + (i + 1) + "]:  "
                        + certsCifra[i].getSubjectDN(),
                        Log.DEBUG);
                pbk = certsCifra[i].getPublicKey();
                if (pbk.getAlgorithm().equals("RSA")) {
                    j++;
                } else {
                    Log.escribirMensaje("\t\tClave publica:"
                            + pbk.getAlgorithm(), Log.DEBUG);
                    Log.escribirMensaje("\t\tNO se cifrará para este destinatario",
                            Log.DEBUG);
                }
            }
            X509Certificate[] certsCifraRSA = new X509Certificate[j];

            // Ahora copiamos los certificado con clave RSA en certificadosRSA
            j = 0;
            for (int i = 0; i < certsCifra.length; i++) {
                pbk = certsCifra[i].getPublicKey();
                if (pbk.getAlgorithm().equals("RSA")) {
                    certsCifraRSA[j] = certsCifra[i];
                    j++;
                }
            }

            EncryptedContentInfo encryptedContentInfo = 
                new EncryptedContentInfo(contentInfo, algCifra, keysize);
            // recuperamos la clave simetrica
            byte[] key = encryptedContentInfo.getEncryptionKey();

            RecipientInfo[] recipientInfos = new RecipientInfo[certsCifraRSA.length];
            // Un solo algoritmo de resumen: el del algoritmo de firma, comun a todos los firmantes.
            AlgorithmId[] digestAlgorithms = new AlgorithmId[Math.min(certsCifraRSA.length, 1)];

            Certificate certf = null;
            ObjectIdentifier oi = null;

            String oid = null;

            for (j = 0; j < certsCifraRSA.length; j++) {
                certf = certsCifraRSA[j];
                // Asignamos el oid en funcion del algoritmo utilizado.
                if (algFirma.equals("MD5withRSA"))
                    oid = "1.2.840.113549.2.5";
                else if (algFirma.equals("SHA1withRSA"))
                    oid = "1.3.14.3.2.26";
                else if (algFirma.equals("SHA1withDSA"))
                    oid = "1.3.14.3.2.26";
                else if (algFirma.equals("SHA256withRSA"))
                    oid = "2.16.840.1.101.3.4.2.1";
                else
                    oid = "1.3.14.3.2.26";

                oi = new ObjectIdentifier(oid);
                digestAlgorithms[0] = new AlgorithmId(oi);
                recipientInfos[j] = new RecipientInfo(key, certf);
            }

            /* recuperar la clave privada a utilizar */
            PrivateKey[] privateKeys = new PrivateKey[certsFirma.length];

            SignerInfo[] signersIn = new SignerInfo[certsFirma.length];
            X509CRL[] crlsIn = new X509CRL[1];
            crlsIn[0] = null;

            Log.escribirMensaje("\n\tAlgoritmo de Firma: " + algFirma,
                    Log.DEBUG);

            Certificate cert = null;
            String digestSignatureAlgorithm = algFirma;
            PKCSAttributes signedAttrs = null;
            PKCSAttributes unsignedAttrs = null;

            for (int i = 0; i < privateKeys.length; i++) {
                Log.escribirMensaje("\tSIGNATARIO [" + (i + 1) + "]: "
                        + certsFirma[i].getSubjectDN(),
                        Log.DEBUG);

                if (alm.getComprobarPropositoUso()) {
                    String Propositos = verificaProposito(certsFirma[i], "F");
                    Log.escribirMensaje("\tPropositos de uso: " + Propositos,
                            Log.DEBUG);
                }
                Log.escribirMensaje("\tAutoridad Emisora: "
                        + certsFirma[i].getIssuerDN(),
                        Log.DEBUG);

                privateKeys[i] = alm.getClavePrivada(alm.getAliasConDN(certsFirma[i]
                        .getSubjectDN().getName()), pwdPrivateKey[i]);
                Log.escribirMensaje("\tAlgoritmo de la clave privada: "
                        + privateKeys[i].getAlgorithm(),
                        Log.DEBUG);

                // No coincide el algoritmo de firma con el del certificado.
                if (algFirma.indexOf(privateKeys[i].getAlgorithm()) == -1) {
                    Log
                            .escribirMensaje(
                                    "\tERROR: El algoritmo de firma seleccionado en la configuración, no es compatible con el\n"
                                            + "\t algoritmo de la clave privada.\nFin de Firma y Cifra",
                                    Log.ERROR);

                    Log.escribirMensaje("\nFin de Firma y Cifra", Log.ERROR);

                    throw new CifraFirmaException(
                            "ERROR: El algoritmo de firma seleccionado "
                            + "en la configuración, no es compatible con el " +
                            "algoritmo de la clave privada.");

                } else {
                    cert = certsFirma[i];
                    signersIn[i] = new SignerInfo(cert, contentInfo,
                            digestSignatureAlgorithm, privateKeys[i],
                            signedAttrs, unsignedAttrs);
                }

            }

            SignedAndEnvelopedData sed = new SignedAndEnvelopedData(
                    recipientInfos, digestAlgorithms, encryptedContentInfo,
                    certsFirma, null, signersIn);

            ContentInfo ciEnvelopedData = new ContentInfo(sed);
            byte[] byteData = ciEnvelopedData.encode();

            Log.escribirMensaje("\nFin de Firma y Cifra\n", Log.INFO);
            return byteData;
        } catch (PKCSException e) {
            Log.escribirMensaje("\n\tError al firmar y cifrar los datos."
                    + e.getMessage() + "\nFin de Firma y Cifra",
                    Log.ERROR);
            String mensaje = "Error al firmar y cifrar los datos.";
            throw new CifraFirmaException(mensaje, e);

        } catch (IOException e) {
            Log.escribirMensaje("\n\tError al firmar y cifrar los datos."
                    + e.getMessage() + "\nFin de Firma y Cifra",
                    Log.ERROR);
            String mensaje = "Error al firmar y cifrar los datos. " +
            		"Se produjo un error I/O.";
            throw new CifraFirmaException(mensaje, e);

        } catch (NoSuchAlgorithmException e) {
            Log.escribirMensaje("\n\tError al firmar y cifrar los datos."
                    + e.getMessage() + "\nFin de Firma y Cifra",
                    Log.ERROR);

            String mensaje = "Error al firmar y cifrar los datos.";
            throw new CifraFirmaException(mensaje, e);
        }
    }

    /**
     * Método para validar un array de certificados.
     * <p>
     * Lee un array de certificados y verifica que son válidos utilizando el
     * almacén de certificados con las CAs de confianza para comprobar que
     * pertenecen a una de las cadenas de confianza, que están vigentes y que no
     * han sido revocados.
     * 
     * @param certificados
     *            array de certificados a verificar
     * @return <code>true</code> si sean todos válidos o <code>false</code> en
     *         caso contrario
     */
    public boolean validaCertificados(Certificate[] certificados)
            throws CifraFirmaException {
        // Sin fecha de firma se comprueba contra la fecha actual.
        return validaCertificados(certificados, null);
    }

    public boolean validaCertificados(Certificate[] certificados,
            Date fechaFirma) throws CifraFirmaException {
        if (!bVerificarCertificados) {
            return true;
        }

        boolean firmaValida = true;
        X509Certificate certificado = null;
        String sDNCertificado = null;

        try {
            Log.escribirMensaje("Iniciamos la validacion de certificados.",
                    Log.INFO);

            for (int i = 0; i < certificados.length; i++) {

                certificado = this.almacenCas.generarCertificado(
                        ((X509Certificate) certificados[i]).getEncoded());

                sDNCertificado = certificado.getSubjectDN().toString();

                Log.escribirMensaje("\tSIGNATARIO [" + (i + 1) + "]: "
                        + sDNCertificado, Log.INFO);
                Log.escribirMensaje("\tAutoridad Emisora: "
                        + certificado.getIssuerDN(), Log.INFO);
                if (alm.getComprobarPropositoUso()) {
                    String Propositos = verificaProposito(certificado, "V");
                    Log.escribirMensaje(
                            "Los propositos de uso del certificado son: "
                                    + Propositos, Log.DEBUG);
                }

                // La CA se busca por su DN.
                X509Certificate certCA = this.almacenCas.getCertificadoConDN(certificado
                        .getIssuerDN().toString());
                String sError = "";
                if (certCA == null) {
                    sError = "El certificado no pertenece a ninguna de las raices de confianza.";
                    firmaValida = false;
                } else {
                    try {
                        certificado.verify(certCA.getPublicKey());

                    } catch (Exception e) {
                        sError = e.getMessage();
                        firmaValida = false;
                    }
                }

                if (!firmaValida) {
                    String sMensaje = "\tError en el certificado con DN = "
                            + sDNCertificado + ". " + sError;
                    Log.escribirMensaje(sMensaje, Log.ERROR);
                    throw new CifraFirmaException(sMensaje);
                }
                Log.escribirMensaje("Certificado válido.", Log.INFO);

                if (comprobarFechas) {
                    // comprobacion de la fecha de validez del certificado
                    Date Fecha = new Date();
                    if (certificado.getNotBefore().compareTo(Fecha) > 0) {

                        if (fechaFirma == null) {
                            String sMensaje = "\tError en el certificado con DN = "
                                    + sDNCertificado
                                    + "\n"
                                    + "Error: El Certificado no ha entrado en vigor.";
                            Log.escribirMensaje(
                                    "El Certificado no ha entrado en vigor.", 
                                    Log.INFO);
                            throw new CifraFirmaException(sMensaje);
                        } else {
                            if (certificado.getNotAfter().compareTo(fechaFirma) > 0) {
                                String sMensaje = "\tError en el certificado con DN = "
                                        + sDNCertificado
                                        + "\n"
                                        + "Error: El Certificado está caducado."
                                        + " Y estaba caducado cuando se firmo el documento.";
                                Log
                                        .escribirMensaje(
                                                "El Certificado no habia entrado en vigor en el momento de la firma.",
                                                Log.INFO);
                                throw new CifraFirmaException(sMensaje);
                            }
                        }
                    } else if (certificado.getNotAfter().compareTo(Fecha) < 0) {

                        // El certificado esta caducado hoy mismo... pero puede que
                        // fuese valido en el momento de haber realizado la firma
                        if (fechaFirma == null) {
                            String sMensaje = "\tError en el certificado con DN = "
                                    + sDNCertificado
                                    + "\n"
                                    + "Error: El Certificado está caducado.";
                            Log.escribirMensaje("El Certificado está caducado.", 
                                    Log.INFO);
                            throw new CifraFirmaException(sMensaje);
                        } else {
                            if (certificado.getNotAfter().compareTo(fechaFirma) < 0) {
                                
                            	String sMensaje = "\tError en el certificado con DN = "
                                        + sDNCertificado
                                        + "\n"
                                        + "Error: El Certificado está caducado."
                                        + " Y estaba caducado cuando se firmo el documento.";
                                Log
                                        .escribirMensaje(
                                                "El Certificado está caducado. Y estaba caducado en el momento de la firma.",
                                                Log.INFO);
                                throw new CifraFirmaException(sMensaje);

                            } else {
                                Log
                                        .escribirMensaje(
                                                "El certifcado esta caducado, pero era valido en el momento de la firma.",
                                                Log.INFO);
                            }
                        }
                    } else {
                        Log.escribirMensaje("El certificado no está caducado.",
                                Log.INFO);
                    }
                }

                if (FicheroConfiguracion
                        .getValor(certificado.getIssuerDN().toString(),
                                "VERIFICAR_CRLS").equals("SI")) {

                    // comprobaciones del estado del certificado contra las crls
                    boolean bRev = certificadoRevocado(certificado);
                    if (bRev) {
                        String sMensaje = "\tError en el certificado con DN = "
                                + sDNCertificado + "\n\t"
                                + "Error: El certificado está revocado.";
                        Log.escribirMensaje("El certificado está revocado.", 
                                Log.ERROR);
                        throw new CifraFirmaException(sMensaje);
                    } else {
                        Log.escribirMensaje("El certificado no está revocado.",
                                Log.INFO);
                    }
                } else if (!FicheroConfiguracion.getValor(certificado.
                        getIssuerDN().toString(), "VERIFICAR_CRLS")
                        .equals("NO")) {
                    if (FicheroConfiguracion.getNombreFichero() != null)
                    throw new CifraFirmaException(
                            "No existen datos para esa CA o la CA no es de confianza, CA = '"
                                    + sDNCertificado + "'");
                }
            }
            return firmaValida;
        } catch (CertificateEncodingException e) {
            String mensaje = "Error al validar el certificado. " +
                    "La codificacion del certificado no es valida.";
            throw new CifraFirmaException(mensaje, e);

        }

    }

    /**
     * Comprueba contra la CRL si el certificado esta revocado
     * 
     * @param certificado
     * @return true si el certificado esta revocado
     */
    private boolean certificadoRevocado(X509Certificate certificado)
            throws CifraFirmaException {
        CertificateValidator verificador = new CertificateValidator(this.almacenCas);
        return verificador.certificadoRevocado(certificado);
    }

    /**
     * Método para verificar los propositos de uso del certificado utilizado para
     * la firma. Devuelve los propositos declarados en el certificado.
     * Los declara según los valores binarios que tiene grabado el certificado.
     * Para ambito TGSS comprueba:
     * -- Si no tiene propositos de uso --> Error.
     * -- Si tiene propositos de Firma Digital y No Repudio junto con cifrado ->Error
     * -- Si tiene Firma Digital sin No Repudio -> Error
     * -- Si no tiene el flag de Firma digital -> Error
     * -- Sino es el caso anterior...! -> Correcto
     * Para operacion F --> FIRMA
     * operacion V --> VERIFICACION
     * operacion C --> CIFRADO (No implementado);
     * */
    public String verificaProposito(X509Certificate certificado, String operacion)
            throws CifraFirmaException {
        String listaPropositos = null;
        StringBuffer listaAux = new StringBuffer(); // Se utiliza un buffer para
        // construir la lista.
        // Nombres en el orden de los bits de KeyUsage
        String[] listadoCompleto = {
            "Firma digital",
            "Sin repudio",
            "Cifrado de clave",
            "Cifrado de datos",
            "Acuerdo de claves",
            "Verificación de la firma del certificado",
            "Verificación de Firma y CRL's",
            "Solamente cifrado de datos",
            "Solamente descifrado de datos" };
        try {
            boolean[] propositos = certificado.getKeyUsage();
            for (int i = 0; i < propositos.length; i++) {
                if (propositos[i]) {
                    if (listaAux.length() != 0) {
                        listaAux.append(", ");
                    }
                    // Se obtienen los propositos de uso del
                    // certificado con el formato "traducido" de la lista de
                    // nombres.
                    listaAux.append(listadoCompleto[i]);
                } // end if
            } // end for
            // Pasamos el buffer a String.
            listaPropositos = listaAux.toString();

        } catch (Exception e) {
            // devolvemos cadena vacia en ese caso.
            listaPropositos = "";
        }
        // Identificamos que se quiere hacer con el certificado y si procede lanzamos
        // los correspondientes errores.
        if (operacion.equals("F")) {
            // Si no tiene propositos de uso --> Error.
            if (listaPropositos.equals("")) { // No tiene definidos propositos de uso
                String mensaje = "ERROR: No se han definido los propositos de uso del certificado DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje
                        + "'. La firma digital no será válida con este certificado.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);
                // TGSS: si tiene propositos de Firma Digital junto con No
                // Repudio y cifrado --> Error

            } else if (listaPropositos.indexOf("Firma digital") != -1
                    && listaPropositos.indexOf("Sin repudio") != -1
                    && (listaPropositos.indexOf("Cifrado de clave") != -1 || 
                    		listaPropositos.indexOf("Cifrado de datos") != -1)) {

                String mensaje = "ERROR: El certificado DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje + "' dispone de propósitos de Firma digital "
                        + "sin repudio, Cifrado de claves y Cifrado de datos. Sin "
                        + "embargo,";
                mensaje = mensaje + "la política de seguridad "
                        + "de la Seguridad Social no garantiza el NO REPUDIO, "
                        + "puesto que el certificado puede ser utilizado en "
                        + "operaciones de cifrado.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);
                // TGSS: Firma digital sin No Repudio --> Error
            } else if (listaPropositos.indexOf("Firma digital") != -1 && listaPropositos.indexOf("Sin repudio") == -1) {
                String mensaje = "ERROR: El certificado DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje + "' dispone de propósitos de Firma digital" +
                		" pero permite el NO REPUDIO";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);

            } else{
              if (listaPropositos.indexOf("Firma digital") == -1) {
                String mensaje = "ERROR: El certificado DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje
                        + "' no dispone de propósitos de Firma digital. ";
                mensaje = mensaje
                        + "La firma digital no será válida con este certificado.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);
              }
            }
            // Sino es el caso anterior --> CORRECTO
        } else if (operacion.equals("C")) {

        } else if (operacion.equals("V")) {

            // Si no tiene propositos de uso --- > Error.
            if (listaPropositos.equals("")) { // No tiene definidos propositos de uso.
                String mensaje = "ERROR: El certificado del signatario DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje
                        + "' utilizado en la operación de firma no tiene definidos " +
                        		"propositos de Firma digital.";
                mensaje = mensaje + " La firma digital no es válida.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);

                // TGSS: si tiene propositos de Firma Digital junto con No
                // Repudio y permite cifrado --> Error
            } else if (listaPropositos.indexOf("Firma digital") != -1
                    && listaPropositos.indexOf("Sin repudio") != -1
                    && (listaPropositos.indexOf("Cifrado de clave") != -1 || 
                    		listaPropositos.indexOf("Cifrado de datos") != -1)) {
                String mensaje = "ERROR: El certificado del signatario DN='"
                        + certificado.getSubjectDN();
                mensaje = mensaje
                        + "' dispone de propósitos de Firma digital sin repudio, " +
                        		"Cifrado de claves y Cifrado de datos. Sin embargo,";

                mensaje = mensaje
                        + " la política de seguridad de la Seguridad Social no " +
                        		"garantiza el NO REPUDIO, puesto que el certificado " +
                        		"puede ser utilizado en operaciones de cifrado.";

                mensaje = mensaje
                        + " La firma digital no es válida en el ámbito de la Seguridad Social.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);
                // TGSS: Firma digital sin No Repudio --> Error
            } else if (listaPropositos.indexOf("Firma digital") != -1
                    && listaPropositos.indexOf("Sin repudio") == -1) {
                String mensaje = "ERROR: El certificado del signatario DN='";
                mensaje = mensaje + certificado.getSubjectDN();
                mensaje = mensaje
                        + "' dispone de propósitos de Firma digital pero permite el NO REPUDIO.";
                mensaje = mensaje
                        + " La firma digital no es válida en el ámbito de la Seguridad Social.";
                Log.escribirMensaje(mensaje, Log.ERROR);
                throw new CifraFirmaException(mensaje);

            } else {
                if (listaPropositos.indexOf("Firma digital") == -1) {
                    String mensaje = "ERROR: El certificado del signatario DN='";
                    mensaje = mensaje + certificado.getSubjectDN();
                    mensaje = mensaje
                            + "utilizado en la operación de firma no tiene definidos " +
                            "propositos de Firma digital.";
                    mensaje = mensaje + "La firma digital no es válida.";
                    Log.escribirMensaje(mensaje, Log.ERROR);
                    throw new CifraFirmaException(mensaje);
                }
            }
            // Sino es el caso anterior --> CORRECTO
        }
        return listaPropositos;
    }

    /**
     * Método para comprobar la firma de un mensaje remitido sin el contenido
     * del mismo. (Inglés: "Detached signature")
     * 
     * <p>
     * Comprueba los datos con la firma hecha sin contenido a nivel de campo
     * <code>SignedData.ContentInfo.contentType</code>.
     * </p>
     * 
     * <p>
     * En este caso el objeto <code>SignedData</code> del mensaje no incluirá
     * los datos, únicamente los certificados y la firma de los mismos.
     * </p>
     * 
     * <p>
     * Para comprobar los datos será necesario un array de datos identicos a
     * los firmados.
     * </p>
     * 
     * @param datosEntrada
     *            <code>byte[]</code> con los datos firmados
     * @param textoEnClaro
     *            <code>byte[]</code> con los datos a verificar
     * 
     * @throws CifraFirmaException
     * @return <code>true</code> si la firma es válida
     */
    public boolean verificaFirmaSinContenido(byte[] datosEntrada,
            byte[] textoEnClaro)
            throws CifraFirmaException {

        certificadosFirma = new ArrayList();
        certYFecha = new ArrayList();

        Log.escribirMensaje("Verificando firma sin contenido...\n", 
                Log.INFO);

        boolean firmaValida = true;
        ContentInfo ci = null;

        try {
            ci = new ContentInfo(datosEntrada, "IBMJCE");

        } catch (IOException e) {
            Log
                    .escribirMensaje(
                            "\tError: Formato de los datos incorrecto.\nFin de verificación",
                            Log.ERROR);
            String mensaje = "Formato de los datos incorrecto.";
            throw new CifraFirmaException(mensaje, e);
        }

        try {
            Log.escribirMensaje("LOS DATOS ESTAN FIRMADOS", Log.INFO);
            SignedData signedData = (SignedData) ci.getContent();
            Certificate[] certificados = signedData.getCertificates();

            Certificate[] ValidaCerts = new Certificate[certificados.length];
            int j = 0;
            boolean ExistenCertDeFirma = false;

            for (int i = 0; i < certificados.length; i++) {
                if (signedData.verify(certificados[i], textoEnClaro)) {
                    ExistenCertDeFirma = true;
                    ValidaCerts[j] = certificados[i];
                    j = j + 1;
                } else {
                    firmaValida = false;
                }
            }

            // Si existe al menos un certificado el usuario ha firmado el
            // documento
            Certificate[] ValidaCerts1 = new Certificate[j];

            for (int i = 0; i < ValidaCerts1.length; i++) {
                ValidaCerts1[i] = ValidaCerts[i];
            }

            SignerInfo[] firmantes = signedData.getSignerInfos();

            for (int i = 0; i < ValidaCerts1.length; i++) {
                SigningTime time = firmantes[i].getSigningTime();
                Date d = time.getDate();
                certificadosFirma.add(ValidaCerts1[i]);
                certYFecha.add(new CertYFecha((X509Certificate) ValidaCerts1[i],
                        d));

            }

            if (ExistenCertDeFirma) {

                Log.escribirMensaje("\tCONTENIDO: No ha sido alterado.",
                        Log.INFO);
                if (bVerificarCertificados) {
                    firmaValida = validaCertificados(ValidaCerts1);
                } else {
                    firmaValida = true;
                }

                if (firmaValida) {
                    Log.escribirMensaje("\n\tFIRMA CORRECTA",
                            Log.INFO);

                } else {
                    Log.escribirMensaje("\n\tFIRMA INVALIDA",
                            Log.INFO);
                }
            } else {
                Log
                        .escribirMensaje(
                                "\tCONTENIDO: Ha sido modificado.",
                                Log.ERROR);

                throw new CifraFirmaException(
                        "Error: El contenido ha sido modificado.");
            }

        } catch (PKCSException e) {
            Log.escribirMensaje(
                    "Error al accer al PKCS. Fin de verificación",
                    Log.ERROR);
            String mensaje = "Error al accer al PKCS. Fin de verificación";
            throw new CifraFirmaException(mensaje);

        } catch (NoSuchAlgorithmException e) {
            Log.escribirMensaje(
                    "Error, el algoritmo seleccionado no es valido. Fin de " +
                    		"verificación",
                    Log.ERROR);
            String mensaje = "Error, el algoritmo seleccionado no es valido." +
            		" Fin de verificación";
            throw new CifraFirmaException(mensaje);

        } catch (IOException e) {
            Log
                    .escribirMensaje(
                            "Error, los datos no tienen un formato correcto. Fin de verificación",
                            Log.ERROR);
            String mensaje = "Error, los datos no tienen un formato correcto." +
            		" Fin de verificación";
            throw new CifraFirmaException(mensaje);
        }

        Log.escribirMensaje("\nFin de Verificación", Log.INFO);
        return firmaValida;

    }

    /**
     * Verifica una firma.
     * @param firma datos de la firma.
     * @param datos Datos a verificar.
     * @return true si la firma es correcta, false en caso contrario.
     */
    private boolean verificarFirma(byte[] firma, byte[] datos) {
    	 boolean firmaValida = false;
        
        try {
            ContentInfo ci = new ContentInfo(firma);
            SignedData signedData = (SignedData) ci.getContent();
            Certificate[] certificados = signedData.getCertificates();
            boolean ExistenCertDeFirma = false;
           
            for (int i = 0; i < certificados.length; i++) {
                if (signedData.verify(certificados[i], datos)) {
                    ExistenCertDeFirma = true;
                } else {
                    firmaValida = false;
                }
            }
            
            if (ExistenCertDeFirma)
            	firmaValida = true;
            
        }  catch (Exception ex) {
           firmaValida = false;
        }
         
        return firmaValida;
    }
    
    /**
     * Método para obtener el array de certificados firmantes
     * de los datos analizados con los métodos <code>verificar()</code> o
     * <code>verificaFirmaSinContenido()</code>.
     * 
     * @return <code>X509Certificate[]</code> con los certificados de firma
     */
    public X509Certificate[] getCertificadosVerificacion() {
        int count = certificadosFirma.size();
        X509Certificate[] certs = new X509Certificate[count];
        for (int i = 0; i < count; i++) {// Recorremos toda la lista.
            certs[i] = (X509Certificate) certificadosFirma.get(i);
        }
        return certs;
    }

    public CertYFecha[] getCertYFechaVerificacion() {
        int count = certYFecha.size();
        CertYFecha[] certs = new CertYFecha[count];
        for (int i = 0; i < count; i++) {// Recorremos toda la lista.
            certs[i] = (CertYFecha) certYFecha.get(i);
        }
        return certs;
    }

    // Cifra un buffer con la clave publica RSA en formato PKCS1
    public byte[] cifrarPKCS1(byte[] datos, PublicKey pub)
            throws CifraFirmaException {
        PKCS1 pkcs1 = new PKCS1(null, null, "MD5", null);

        byte[] ciphertextBytes = null;
        try {
            Log.escribirMensaje("Cifrar PKCS1", Log.INFO);

            // imprimimos los proveedores de seguridad
            Provider[] p = Security.getProviders();

            for (int i = 0; i < p.length; i++) {
                Log.escribirMensaje("\tProveedor de seguridad " + i
                        + ": " + p[i].toString(), Log.DEBUG);
            }

            ciphertextBytes = pkcs1.encrypt(pub, datos);

        } catch (NoSuchAlgorithmException e) {
            Log.escribirMensaje("Encriptación RSA no soportada",
                    Log.ERROR);
            Log.escribirMensaje("\nFin de verificación", Log.ERROR);
            String mensaje = "Encriptación RSA no soportada.";
            throw new CifraFirmaException(mensaje, e);

        } catch (PKCSException e) {
            Log.escribirMensaje("Error al encriptar el mensaje",
                    Log.ERROR);
            String mensaje = "Error al encriptar el mensaje. ";
            throw new CifraFirmaException(mensaje, e);

        }
        Log.escribirMensaje("FIN Cifrar PKCS1", Log.INFO);
        return ciphertextBytes;

    }

    public byte[] descifrarPKCS1(byte[] datos, PrivateKey pvk)
            throws CifraFirmaException {
        PKCS1 pkcs1 = new PKCS1(null, null, "MD5", null);

        byte[] plaintextBytes = null;
        try {
            Log.escribirMensaje("Descifrar PKCS1", Log.INFO);
            plaintextBytes = pkcs1.decrypt(pvk, datos);

        } catch (NoSuchAlgorithmException e) {
            Log.escribirMensaje("Encriptación RSA no soportada",
                    Log.ERROR);
            String mensaje = "Encriptación RSA no soportada. ";
            throw new CifraFirmaException(mensaje, e);

        } catch (PKCSException e) {
            Log.escribirMensaje("Error al desencriptar el mensaje",
                    Log.ERROR);
            String mensaje = "Error al encriptar el mensaje. ";
            throw new CifraFirmaException(mensaje, e);
        }
        Log.escribirMensaje("FIN Descifrar PKCS1", Log.INFO);
        return plaintextBytes;
    }

    /**
     * Para parar la verificación de los certificados.
     * 
     * @param b
     *            false para parar la verificación de los certificados o true en
     *            caso contrario
     */
    public void setVerificarCertificado(boolean b) {
        bVerificarCertificados = b;

    }
}
