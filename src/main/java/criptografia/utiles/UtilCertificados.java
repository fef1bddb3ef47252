/*
 * Extracts the holder's NIF, first name and surnames from a certificate as a three-element array,
 * choosing the source by certificate class and issuer. Class 1 data comes from the logged-in user
 * of an Entrust store; class 2 data comes from the certificate stored under an alias in an
 * Almacen, re-parsed as an iaik certificate. The issuer DN then selects one of four parsing rules,
 * reading either the subject DN or the subject alternative name extension. Checked library
 * exceptions are wrapped in CifraFirmaException.
 */
package criptografia.utiles;

import com.entrust.toolkit.exceptions.UserNotLoggedInException;

import criptografia.almacen.Almacen;
import criptografia.almacen.AlmacenEntrust;
import criptografia.exception.CifraFirmaException;
import criptografia.moduloCliente.FirmaCifraVerificacion;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.SubjectAltName;

import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

/** Devuelve los datos (nif, nombre y apellidos) del certificado indicado, que
 * puede ser de clase 1 o de clase 2.
 */
public class UtilCertificados {

    /** Devuelve los datos de un certificado padamétrico.
     * @param alias
     * @param clase2
     * @param internetExplorer
     * @param almacenEntrust
     * @param almacen
     * @return String[0] = nif.
     * @return String[1] = nombre.
     * @return String[2] = apellidos.
     */
    public static String[] getDatos(String alias, boolean clase2, boolean internetExplorer,
            AlmacenEntrust almacenEntrust, Almacen almacen) throws
            CifraFirmaException {

        // Empty-string defaults survive into the result when a branch finds no directory name to
        // read, unlike the early returns below, which give null or an array of nulls.
        String sNif = "";
        String sNombre = "";
        String sApellidos = "";
        String[] datos = new String[3];
        try {

            Util.setEncoding("ISO8859_1");
            
            X509Certificate cert = null;
            // When either the IAIK or the Entrust security provider is not registered, both are
            // added through FirmaCifraVerificacion before any certificate is read.
            if (Security.getProvider("IAIK") == null || Security.getProvider("Entrust") == null) { // comprobación de entorno.
                FirmaCifraVerificacion.aniadirProveedoresEntrust(Almacen.ALMACEN_ENTRUST_EPF);
            }
            if (!clase2) { //CERTIFICADO DE CLASE 1
                // Throws UserNotLoggedInException if the Entrust user is not logged in, which the
                // catch below turns into a CifraFirmaException with its own message.
                cert = almacenEntrust.getUser().getVerificationCertificate();
                Name dn = (Name) cert.getSubjectDN();

                sNif = dn.getRDN(ObjectID.serialNumber);
                sNombre = dn.getRDN(ObjectID.givenName);
                String sCommonName = dn.getRDN(ObjectID.commonName);
                // Surnames are the common name up to its first comma, or the whole common name
                // when it has none: "GARCIA LOPEZ, JUAN" gives "GARCIA LOPEZ".
                if (sCommonName.indexOf(",") != -1) {
                    sApellidos = sCommonName.substring(0,
                            sCommonName.indexOf(","));
                } else {
                    sApellidos = sCommonName;
                }

            } else { // CERTIFICADO DE CLASE 2.
                if (alias == null || alias.equalsIgnoreCase("")) {
                    // A missing or empty alias returns null rather than an array, so callers must
                    // check for both.
                    return null;
                }

                byte[] certByte = null;
                if (internetExplorer) { // MIRAR SI SE TRATA DE INTERNET EXPLORER O NETSCAPE
                    certByte = almacen.getCertificado(alias).getEncoded();
                } else {
                    certByte = almacen.getCertificado(alias).getEncoded();
                }
                // Re-parsing the encoded bytes as an iaik certificate gives access to the iaik
                // Name RDN lookups and getExtension used below.
                cert = new X509Certificate(certByte);

                // Issuer matching is case-insensitive: both sides are upper-cased and the issuer
                // DN must start with one of the two prefixes.
                if (cert.getIssuerDN().getName().toUpperCase().startsWith(
                        "ou=FNMT Clase 2 CA,".toUpperCase()) ||
                        cert.getIssuerDN().getName().toUpperCase().startsWith(
                        "ou=SGI,o=Seg-Social,c=ES".toUpperCase())) {
                    // En este caso es un certificado de un usuario particular de la FNMT o un certificado SGI.
                    SubjectAltName ext = (SubjectAltName) cert.getExtension(new ObjectID("2.5.29.17"));
                    if (ext == null) {
                        Log.escribirMensaje("No se posee la extension 2.5.29.17 (que identifica al usuario)", Log.ERROR);
                        // Without the extension the result is an array of three nulls, not empty
                        // strings.
                        return new String[3];
                    }

                    GeneralNames gns2 = (GeneralNames) ext.getGeneralNames();
                    Enumeration names = gns2.getNames();
                    // Every directoryName entry overwrites the three values, so when several are
                    // present the last one wins.
                    while (names.hasMoreElements()) {

                        GeneralName gn = (GeneralName) names.nextElement();
                        if (gn.getType() == GeneralName.directoryName) {
                            Name nn = (Name) gn.getName();
                            sNif = nn.getRDN(new ObjectID("1.3.6.1.4.1.5734.1.4"));
                            sNombre = nn.getRDN(new ObjectID("1.3.6.1.4.1.5734.1.1"));
                            // Two separate attributes are joined with a single space to form the
                            // surnames.
                            sApellidos = nn.getRDN(new ObjectID("1.3.6.1.4.1.5734.1.2")) + " " +
                                    nn.getRDN(new ObjectID("1.3.6.1.4.1.5734.1.3"));
                        }
                    }//hasMoreElements
                } else if (cert.getIssuerDN().getName().toUpperCase().indexOf(
                        "O=GENERALITAT VALENCIANA") !=
                        -1) {

                    SubjectAltName ext = (SubjectAltName) cert.getExtension(new ObjectID("2.5.29.17"));
                    if (ext == null) {
                        //hacer lo mismo pero con la otra extension -> 2.16.724.1.3.5.4.1.13
                        Log.escribirMensaje("No se posee la extension 2.5.29.17 (que identifica al usuario)", Log.DEBUG);
                        return new String[3];
                    }

                    GeneralNames gns2 = (GeneralNames) ext.getGeneralNames();
                    Enumeration names = gns2.getNames();
                    while (names.hasMoreElements()) {

                        GeneralName gn = (GeneralName) names.nextElement();
                        if (gn.getType() == GeneralName.directoryName) {
                            Name nn = (Name) gn.getName();
                            String cnTemp = nn.getRDN(ObjectID.commonName);
                            if (cnTemp != null) {
                                int posicionInicioAtributo = 0;

                                // The common name holds fields separated by "|":
                                // "JUAN|GARCIA|LOPEZ" gives name "JUAN" and surnames "GARCIA
                                // LOPEZ", while "JUAN|GARCIA" gives surnames "GARCIA" through the
                                // single-surname case below.
                                int posicionFinalAtributo = cnTemp.indexOf("|",
                                        posicionInicioAtributo);
                                sNombre = cnTemp.substring(posicionInicioAtributo,
                                        posicionFinalAtributo);

                                posicionInicioAtributo = posicionFinalAtributo + 1;
                                posicionFinalAtributo = cnTemp.indexOf("|",
                                        posicionInicioAtributo);
                                if (posicionFinalAtributo < 0) { //Solo tiene un apellido
                                    sApellidos = cnTemp.substring(
                                            posicionInicioAtributo);
                                } else {
                                    sApellidos = cnTemp.substring(
                                            posicionInicioAtributo,
                                            posicionFinalAtributo);
                                    posicionInicioAtributo = posicionFinalAtributo +
                                            1;
                                    // Everything after the second "|" is taken as the second
                                    // surname, including any further "|" characters.
                                    sApellidos = sApellidos + " " + cnTemp.substring(
                                            posicionInicioAtributo);
                                }
                                // The NIF is read from the same directory name, and only when that
                                // name has a common name.
                                sNif = nn.getRDN(new ObjectID("0.9.2342.19200300.100.1.1"));
                            }
                        }
                    }//hasMoreElements
                } else if (cert.getIssuerDN().getName().toUpperCase().indexOf(
                        "O=Consejo General de la Abogacia NIF:Q-2863006I".
                        toUpperCase()) != -1) {
                    // This issuer puts everything in the subject DN: serial number, given name,
                    // surname, plus one more attribute appended after a space.
                    Name dn = (Name) cert.getSubjectDN();

                    sNif = dn.getRDN(ObjectID.serialNumber);
                    sNombre = dn.getRDN(ObjectID.givenName);
                    sApellidos = dn.getRDN(ObjectID.surName);
                    sApellidos = sApellidos + " " +
                            dn.getRDN(new ObjectID("1.3.6.1.4.1.16533.30.1"));
                } else {
                    // Any other issuer uses the same subject DN rule as class 1 certificates.
                    Name dn = (Name) cert.getSubjectDN();

                    sNif = dn.getRDN(ObjectID.serialNumber);
                    sNombre = dn.getRDN(ObjectID.givenName);
                    String sCommonName = dn.getRDN(ObjectID.commonName);
                    if (sCommonName.indexOf(",") != -1) {
                        sApellidos = sCommonName.substring(0,
                                sCommonName.indexOf(","));
                    } else {
                        sApellidos = sCommonName;
                    }
                }
            }

        } catch (CifraFirmaException e) {
            // Rethrown as is so that errors already wrapped, such as one from adding the
            // providers, keep their message and are not wrapped again.
            throw e;
        } catch (UserNotLoggedInException e) {
            throw new CifraFirmaException(
                    "Error al obtener los datos solicitados del certificado de clase 1, el usuario no esta logeado.",
                    e);
        } catch (CertificateEncodingException e) {
            // Caught before CertificateException because it is a subclass of it; Java rejects the
            // reverse order as unreachable.
            throw new CifraFirmaException(
                    "Error al obtener los datos solicitados.",
                    e);
        } catch (CertificateException e) {
            throw new CifraFirmaException(
                    "Error al obtener los datos solicitados.",
                    e);
        } catch (X509ExtensionInitException e) {
            throw new CifraFirmaException(
                    "Error al obtener los datos solicitados.",
                    e);
        }
        // Fixed positions: index 0 is the NIF, 1 the first name and 2 the surnames.
        datos[0] = sNif;
        datos[1] = sNombre;
        datos[2] = sApellidos;

        return datos;
    }
}// UtilCertificados
