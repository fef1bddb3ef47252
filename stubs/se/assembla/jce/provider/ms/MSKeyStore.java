/*
 * Sustituto (stand-in) del almacén "msks" del proveedor del almacén de certificados de Windows
 * (se.assembla.jce.provider.ms). El almacén vive en memoria. load(null, null) lo llena con las entradas del
 * PKCS#12 que nombra la propiedad del sistema criptografia.almacenIE, abierto con la contraseña de la
 * propiedad criptografia.almacenIE.clave (vacía si no está); sin la primera propiedad queda vacío.
 * Como el almacén de Windows, entrega las claves sin contraseña y elige él mismo el alias de
 * setCertificateEntry(null, cert).
 */
package se.assembla.jce.provider.ms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class MSKeyStore extends KeyStoreSpi {

    public static final String PROPIEDAD = "criptografia.almacenIE";
    public static final String PROPIEDAD_CLAVE = "criptografia.almacenIE.clave";

    private static final class Entrada {
        Key clave;
        Certificate[] cadena;
        Date fecha = new Date();
    }

    private final Map<String, Entrada> entradas = new LinkedHashMap<String, Entrada>();

    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        entradas.clear();
        String fichero = System.getProperty(PROPIEDAD);
        if (fichero == null || fichero.equals(""))
            return;
        char[] clave = System.getProperty(PROPIEDAD_CLAVE, "").toCharArray();
        try (InputStream in = new FileInputStream(fichero)) {
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(in, clave);
            for (Enumeration<String> e = p12.aliases(); e.hasMoreElements();) {
                String alias = e.nextElement();
                Entrada en = new Entrada();
                if (p12.isKeyEntry(alias)) {
                    en.clave = p12.getKey(alias, clave);
                    en.cadena = p12.getCertificateChain(alias);
                } else {
                    en.cadena = new Certificate[] { p12.getCertificate(alias) };
                }
                entradas.put(alias, en);
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("No se puede leer el almacén " + fichero, e);
        }
    }

    /** Como el almacén de Windows, no pide contraseña: la recibida no se usa. */
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        Entrada en = entradas.get(alias);
        return en == null ? null : en.clave;
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        Entrada en = entradas.get(alias);
        return en == null || en.clave == null ? null : en.cadena.clone();
    }

    public Certificate engineGetCertificate(String alias) {
        Entrada en = entradas.get(alias);
        return en == null ? null : en.cadena[0];
    }

    public Date engineGetCreationDate(String alias) {
        Entrada en = entradas.get(alias);
        return en == null ? null : en.fecha;
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        Entrada en = new Entrada();
        en.clave = key;
        en.cadena = chain.clone();
        entradas.put(alias, en);
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("El almacén msks no admite claves codificadas");
    }

    /** Con alias null el almacén elige el alias; un certificado que ya tiene no se vuelve a añadir. */
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        if (alias == null) {
            if (engineGetCertificateAlias(cert) != null)
                return;
            int n = entradas.size() + 1;
            while (entradas.containsKey("certificado" + n))
                n++;
            alias = "certificado" + n;
        }
        Entrada en = new Entrada();
        en.cadena = new Certificate[] { cert };
        entradas.put(alias, en);
    }

    public void engineDeleteEntry(String alias) {
        entradas.remove(alias);
    }

    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entradas.keySet());
    }

    public boolean engineContainsAlias(String alias) {
        return entradas.containsKey(alias);
    }

    public int engineSize() {
        return entradas.size();
    }

    public boolean engineIsKeyEntry(String alias) {
        Entrada en = entradas.get(alias);
        return en != null && en.clave != null;
    }

    public boolean engineIsCertificateEntry(String alias) {
        Entrada en = entradas.get(alias);
        return en != null && en.clave == null;
    }

    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Entrada> e : entradas.entrySet())
            if (e.getValue().cadena[0].equals(cert))
                return e.getKey();
        return null;
    }

    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("El almacén msks vive en memoria y no se guarda");
    }
}
