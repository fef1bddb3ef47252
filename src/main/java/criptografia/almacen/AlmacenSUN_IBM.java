package criptografia.almacen;

import com.ibm.crypto.provider.IBMJCE;

import criptografia.exception.CifraFirmaException;
import criptografia.utiles.Log;
import criptografia.utiles.UtilFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

/**
 * tipoKS is per instance and reflects only the most recent getKeyStore call.
 */
public class AlmacenSUN_IBM {
    
    /**
     * Propiedad donde se almacena si el keystore es de tipo SUN o IBM. Por defecto vale 0, que indica que aun no se ha definido. 
     * Un valor 1 indica que es SUN y un valor 2 que es IBM. 
     */
    private int tipoKS = 0;   

    /**
     * Accede a un almacen especifico. Puede ser de dos tipos SUN (archivos .keystore) e IBM (archivos p12, o un almacen JCEKS vacio si no se indica ubicación). 
     * 
     * @param pathAlmacen ubicación del almacen.
     * @param pwdAlmacen clave del almacen.
     * @return KeyStore almacen de certificados.
     */
    public KeyStore getKeyStore(String pathAlmacen,String pwdAlmacen) throws CifraFirmaException{

        KeyStore ks;

        FileInputStream fisalmacen =null;

        try{
            //Control de proveedor ibm
            if (Security.getProvider("IBMJCE")==null ){
                Security.addProvider(new IBMJCE());
            }

            Provider[] pi = Security.getProviders();
            for (int i=0; i<pi.length; i++)
            {
                Log.escribirMensaje(new StringBuffer("\tProveedor de seguridad ").append(i).append(": ").append(pi[i].toString()).toString(), Log.DEBUG);
            }
            //Obtenemos el keystore
            if (pathAlmacen!= null && pathAlmacen.toLowerCase().indexOf(".keystore") != -1) { //Tiene la extension .keystore
                ks = KeyStore.getInstance("JKS");
                tipoKS = 1;
            }else {
                if (pathAlmacen!=null && !pathAlmacen.equals("")) {
                    ks = KeyStore.getInstance("PKCS12");
                } else {
                    ks = KeyStore.getInstance("JCEKS");
                }
                // Both PKCS12 and the empty JCEKS store count as type 2.
                tipoKS = 2;            	
            }

            // Initialises an empty store. This is the result when no path is given; otherwise the
            // load below replaces it.
            ks.load(null,null);

            if (pathAlmacen != null && !pathAlmacen.equals("") ){
                fisalmacen = new FileInputStream(pathAlmacen);
                // pwdAlmacen must be non-null whenever a path is given.
                ks.load(fisalmacen,pwdAlmacen.toCharArray());

            } else {

                Log.escribirMensaje("Se crea un keystore vacio.", Log.INFO);

            }

        }catch (KeyStoreException e) {

            String mensaje = "Error al accede al almacen de certificados.";
            // The password hint depends on the provider's exact message text, so different wording
            // falls through to the generic message.
            if (e.getMessage().equals("Unable to verify MAC.") )
            {
                mensaje += " Compruebe que la contraseña del almacen de certificados es correcta.";
                Log.escribirMensaje("\tCompruebe que la contraseña del almacen de certificados es correcta", Log.ERROR);
            }
            throw new CifraFirmaException(mensaje,e);

        }catch (NoSuchAlgorithmException e) {

            String mensaje = "El almacen no admite el algoritmo seleccionado.";
            throw new CifraFirmaException(mensaje,e);					

        }catch (CertificateException e) {

            String mensaje = "Error al acceder al certficado.";
            throw new CifraFirmaException(mensaje,e);					

        }catch (IOException e) {

            String mensaje = "Error al trabajar con el almacen fisico.";
            // Either MAC failure or a failed entry decryption is reported as a likely wrong
            // password. Keysize errors point to the JCE extension; anything else appends the
            // original message.
            if (e.getMessage() != null && (e.getMessage().equals("Unable to verify MAC.") || e.getMessage().indexOf("failed to decrypt safe contents entry") != -1) )
            {
                mensaje += " Compruebe que la contraseña del almacen de certificados es correcta.";				   
                Log.escribirMensaje("\tCompruebe que la contraseña del almacen de certificados es correcta", Log.ERROR);
            }
            else if (e.getMessage() != null && e.getMessage().indexOf("Unsupported keysize or algorithm parameter") != -1)
            {
                mensaje += " Debe instalar la extensión de seguridad JCE1.22 o superior.";				   
                Log.escribirMensaje("\tNo tiene instalada la extension de seguridad JCE1.22 o superior.", Log.ERROR);
            }
            else 
            {
                mensaje += " Verifica que estas intentando realizar las operaciones con un certificado P12 o PFX. " + e.getMessage();
            }
            throw new CifraFirmaException(mensaje,e);					

        } finally{

            // fisalmacen is null when no path was given.
            UtilFile.closeStream(fisalmacen);

        }

        return ks;
    }
    
    /**
     * Devuelve si el almacen cargado es de tipo sun o ibm. Puede tener un valor de 1 para SUN o 2 para IBM. 
     * El valor 0 indica que ese keystore aun no se ha definido. 
     * 
     * @return tipoKS el tipo de archivo del almacen accedido: 1 SUN y 2 IBM.
     */
    public int getTipoKS(){
        // Returns 0 before any call. It is set before the load, so it is already updated even when
        // the load fails.
        return tipoKS;
    }


}
