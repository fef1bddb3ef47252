package criptografia.almacen;

import com.entrust.toolkit.User;
import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.FilenameProfileReader;
import com.entrust.toolkit.credentials.FilenameProfileWriter;
import com.entrust.toolkit.credentials.PKCS12Writer;
import com.entrust.toolkit.credentials.TokenReader;
import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserFatalException;
import com.entrust.toolkit.exceptions.UserKeyManagementException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.exceptions.UserRecoverException;
import com.entrust.toolkit.pkcs11.Info;
import com.entrust.toolkit.pkcs11.JNIPKCS11;
import com.entrust.toolkit.pkcs11.PKCS11Information;
import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.pkcs11.SlotList;
import com.entrust.toolkit.util.IniFile;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.entrust.toolkit.x509.extensions.PKCS12ExportPermission;

import criptografia.exception.CifraFirmaException;
import criptografia.utiles.Log;
import criptografia.utiles.UtilFile;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.GregorianCalendar;

/**
 *Clase que contiene el usuario de una sesión.
 *
 */
public class AlmacenEntrust{

	/**
	 * Export option for exportarEPF, passed unchanged to PKCS12Writer. exportarEPF rejects any
	 * value other than these three constants.
	 */
	public static final int SIGNING_KEY             = 0;
	
	public static final int DECRYPTION_KEY          = 1;
	
	public static final int SIGNING_AND_DECRYPTION_KEYS = 2;	
    
    /**
     * The user for the session.
     */
    User perfil=null;
    
    /**
     * Interfaz jnipkcs11
     */
    JNIPKCS11 jnipkcs11 = null;
    
    /**
     * Variable donde almacenar la sesion
     */
    long sesionPKCS11=0L;
    
    /**
     * Variable donde almacenar el slot
     */
    long slotPKCS11=0L;

    /**
     * Holds the tipo given to the constructor. 3 selects an EPF file and any other value a smart
     * card.
     */
    int tipoAlmacen;
    
    public static final String PATH_FICHERO_PROPERTIES = "./seguridadEntrust.ini";

	/**
	 * With tipo 3, fichero is the EPF path; otherwise it is the path of the PKCS#11 library.
	 * entrustINI must not be null because it is compared with equals; an empty string skips all
	 * connection and policy setup.
	 */
	public AlmacenEntrust(String fichero, String password, String entrustINI, int tipo, boolean conexionOnline ) throws CifraFirmaException{

        tipoAlmacen = tipo;

		//Control de tiempos
		long tiempo1=0L;
		long tiempo2=0L;
		
		// Sets the encoding for the IAIK utilities process-wide before any profile is read, so it
		// affects every later caller too.
		Util.setEncoding("ISO8859_1");

		tiempo1=System.currentTimeMillis();
        // Providers are logged before and after login at level 4 so that any provider registered
        // during login shows up as a difference between the two lists.
        Provider[] p = Security.getProviders();
        for (int i=0; i<p.length; i++)
        {
            Log.escribirMensaje(new StringBuffer("\tProveedor de seguridad ").append(i).append(": ").append(p[i].toString()).toString(), Log.DEBUG);            		   
        }		
		
      // el tipo 3 es un fichero EPF; cualquier otro tipo se trata como tarjeta
      if( tipo == Almacen.ALMACEN_ENTRUST_EPF ) {
            initEPF( fichero, password, entrustINI, conexionOnline );
      } else {
            initTarjeta( fichero, password, entrustINI, conexionOnline );
      }

		// Elapsed time covers only the login path and its date checks, not the provider logging
		// above.
		tiempo2=System.currentTimeMillis();
		tiempo2-=tiempo1;
		
		Log.escribirMensaje(new StringBuffer("\tTiempo de inicialización en milisegundos: ").append(tiempo2).toString(), Log.INFO);            		

        p = Security.getProviders();
        for (int i=0; i<p.length; i++)
        {
            Log.escribirMensaje(new StringBuffer("\tProveedor de seguridad ").append(i).append(": ").append(p[i].toString()).toString(), Log.DEBUG);            		   
        }       
    }
	
	 /**
     * Comprueba las fechas del certificado entrust, tanto del certificado el
     * almacen como las extensiones de clave privada.
     *
     * @param user usuario cuyos certificados se comprueban
     */
	private void ComprobarFechasCertificado(User user) throws CifraFirmaException {
		
		X509Certificate x509Cifrado = null;
		X509Certificate x509Validacion = null;
		try {
			x509Cifrado = user.getEncryptionCertificate();
			x509Validacion = user.getVerificationCertificate();
			
	        if (System.currentTimeMillis() > x509Validacion.getNotAfter().getTime() ) {
	            throw new CifraFirmaException("Ha expirado el certificado de firma. Renueve el certificado.");
	        }  
	        
	        byte[] b = x509Validacion.getExtensionValue("2.5.29.16");
	        if (b != null ) {
	            String fecha = new String(b);
	            // The extension bytes are read as text and the last 'Z' is taken, so when both
	            // bounds are present the later field (notAfter) is used.
	            int pos = fecha.lastIndexOf('Z');

	            // Reads the 14 characters before 'Z' as YYYYMMDDHHMMSS, and the seconds are
	            // dropped. For example "20301231235959Z" gives year 2030, month index 11 (Calendar
	            // months start at 0), day 31, 23:59. The calendar uses the JVM's default time
	            // zone.
	            GregorianCalendar d = new GregorianCalendar(Integer.parseInt(fecha.substring(pos-14,pos-10)),
	                    Integer.parseInt(fecha.substring(pos-10,pos-8))-1,
	                    Integer.parseInt(fecha.substring(pos-8,pos-6)),
	                    Integer.parseInt(fecha.substring(pos-6,pos-4)),
	                    Integer.parseInt(fecha.substring(pos-4,pos-2)));

	            /** Fecha en la que expira la clave de firma */
	           long fechaExpiracionClaveFirma = d.getTime().getTime();
			
	           if (System.currentTimeMillis() > fechaExpiracionClaveFirma) {
	        	   throw new CifraFirmaException("Ha expirado la clave de firma. Renueve el certificado.");
	           }             
		}
	        
			if (System.currentTimeMillis() > x509Cifrado.getNotAfter().getTime()) {
	            throw new CifraFirmaException("Ha expirado el certificado de cifra. Renueve el certificado.");
	        }        
			
		} catch (UserNotLoggedInException e) {
            String mensaje = "Error al comprobar las fechas del certficado. No se pudo acceder al certificado.";
            throw new CifraFirmaException(mensaje,e);
		}
        
	}
    
	/**
	 * Realiza el login en el certificado de tipo EPF.
	 * 
	 * @param fichero con el certificado
	 * @param password
	 * @param entrustINI
	 * @param conexionOnline
	 */
	private void initEPF(String fichero, String password, String entrustINI,  boolean conexionOnline) throws CifraFirmaException { 

		CredentialReader cr = null;
		User user=null;
		
		try {
			
		Log.escribirMensaje("\n\tTipo de Almacen: EPF", Log.INFO);
		Log.escribirMensaje(new StringBuffer().append("\tUbicación: ").append(fichero).toString(), Log.INFO);			

		//obtenemos el profile en el fichero determinado
		cr = new FilenameProfileReader(fichero);
		user = new User();
				
		//configuramos el contacto con la POLICY AUTHORITY:
		//online con las conexiones del ini, offline con el certificado de politica del ini
	 	if (!entrustINI.equals("") && conexionOnline ){
	 		user.setConnections(entrustINI);
	 	}
	 	
	 	if (!entrustINI.equals("") && !conexionOnline ) {
	 		user.setPolicyCertificate(new IniFile(entrustINI));
	 	}
	 		if(user.isOnline()) {
				 Log.escribirMensaje("\tConexión: On-line", Log.INFO);
			} else {
				 Log.escribirMensaje("\tConexión: Off-line", Log.INFO);
			}				

		} catch (UserFatalException e) {                    
            String mensaje = "No se puede acceder al usuario.";
            throw new CifraFirmaException(mensaje,e);                        
		} catch (FileNotFoundException e) {	            	
            String mensaje = new StringBuffer("No se encuentra en fichero '").append(fichero).append("'.").toString();
            throw new CifraFirmaException(mensaje,e);			
            
        }  
                                           
		// Login is in its own try block so that bad password and recovery failures get their own
		// messages, separate from the setup errors above.
		try
		{
			//cargamos el usuario en memoria			
			user.login(cr, new SecureStringBuffer(password));
			
			//guardamos el usuario
			perfil=user;

			ComprobarFechasCertificado(user);

			Log.escribirMensaje("\n Almacen Inicializado", Log.INFO);
			
		}catch (UserBadPasswordException e) {	        			
            String mensaje = "Contraseña para acceder al certificado erronea.";
            throw new CifraFirmaException(mensaje,e);					
		}catch (UserRecoverException e) {
            String mensaje = "No se puede recuperar el cetificado.";
            throw new CifraFirmaException(mensaje,e);								
		} catch (UserFatalException e) {
            String mensaje = "Error al acceder al usuario.";
            throw new CifraFirmaException(mensaje,e);	            
        } catch (CertificateException e) {
            String mensaje = "Error al acceder al certificado.";
            throw new CifraFirmaException(mensaje,e);	            
        }		
	}
	
	/**
	 * Realiza el login con certificado en Tarjeta.
	 * 
	 * @param libreria
	 * @param password
	 * 
	 */
	private void initTarjeta(String libreria, String password, String entrustINI,  boolean conexionOnline) throws CifraFirmaException{
		try {
	      	
			Log.escribirMensaje("\n\tTipo de Almacen: Tarjeta Inteligente", Log.INFO);
			
			//cargamos la libreria criptografica propietaria
			PKCS11LibraryConnection Libreria = new PKCS11LibraryConnection(libreria);
			//recuperamos informacion de ella
			PKCS11Information InfoLibreria = new PKCS11Information(Libreria);
			//cargamos la lista de slots
			SlotList listaSlots= InfoLibreria.getSlotList(true);			
			//obtenemos la lista de IDs de los slots
			long[] IDslistaSlots = listaSlots.getSlotListIDs();			

			//buscamos alguno que tenga tarjeta
			int indice=0;
			// Takes the first slot ID the list reports as present. If none match, index 0 is used.
			// An empty list makes IDslistaSlots[0] throw ArrayIndexOutOfBoundsException, which is
			// not wrapped in CifraFirmaException.
			for (int i=0;i<IDslistaSlots.length ;i++ )
				if (listaSlots.hasSlotID(IDslistaSlots[i])) {
					indice=i;
					break;
				}
			JNIPKCS11 pk= Libreria.getJNIPKCS11();
			
			// Open a session			
			long sesion=pk.openSession(IDslistaSlots[indice],false);

			//obtener un puntero al campo en la tarjeta
			long nom=pk.getStringHandle(sesion,false,"Entrust User");   
			//recuperamos la informacion
			String nombre = new String(pk.getStringObject(sesion,nom));   
			//obtenemos una instancia de la clase que contiene la informacion
			//del fabricante del certificado
			Info inf=pk.getInfo();

			Log.escribirMensaje(new StringBuffer("\tLibrería Criptografica: ").append(Libreria.getPKCS11LibraryPath()).toString(), Log.INFO);
			Log.escribirMensaje(new StringBuffer("\tVersion: ").append(inf.getCryptokiVersion()).toString(), Log.INFO);
			Log.escribirMensaje(new StringBuffer("\tFabricante: ").append(inf.getManufacturerID()).toString(), Log.INFO);
			Log.escribirMensaje(new StringBuffer("\tPerfil Criptográfico: ").append(nombre).toString(), Log.INFO);
									
			//usamos el ID y el slot para guardar esa info
			sesionPKCS11=sesion;
			slotPKCS11=IDslistaSlots[indice];
			
			jnipkcs11=pk;
			
			TokenReader tarjeta= new TokenReader(Libreria,IDslistaSlots[indice]);

        	//obtenemos la protección del certificado
        	SecureStringBuffer seb= new SecureStringBuffer(password);
        	//creamos el usuario
        	User user = new User();
        	//buscamos las URL
			try {
				// The card path configures only online connections. Unlike initEPF, it never sets
				// a policy certificate when offline.
				if (!entrustINI.equals("") && conexionOnline ) {
					user.setConnections(entrustINI);
				}
				
			 	if(user.isOnline()) {
			 		Log.escribirMensaje("\tConexión: On-line", Log.INFO);
			 	} else {
			 		Log.escribirMensaje("\tConexión: Off-line", Log.INFO);
			 	}				

			} catch (FileNotFoundException e) {	            	
	            String mensaje = new StringBuffer("No se encuentra en fichero '").append(libreria).append("'.").toString();
	            throw new CifraFirmaException(mensaje,e);			
	        }
			
			//cargamos el usuario en memoria
			user.login(tarjeta, seb);
		
			//guardamos el usuario
			perfil=user;

			ComprobarFechasCertificado(user);

        	
        	Log.escribirMensaje("\n Almacen Inicializado", Log.INFO);
        
        }  catch (UserBadPasswordException e) {	        			
            String mensaje = "Contraseña para acceder al certificado erronea.";
            throw new CifraFirmaException(mensaje,e);					
        }catch (UserRecoverException e) {
            String mensaje = "No se puede recuperar el cetificado.";
            throw new CifraFirmaException(mensaje,e);								
        } catch (UserFatalException e) {
            String mensaje = "Error al acceder al usuario.";
            throw new CifraFirmaException(mensaje,e);	            
        } catch (CertificateException e) {
            String mensaje = "Error al acceder al certificado.";
            throw new CifraFirmaException(mensaje,e);	            
        }  

	}
	
	 /**
     * Obtener el usuario de la sesion.
     *
     * @return usuario
     */
    public User getUser()
    {
        return perfil;
    }
    
   /**
    * Establece el usuario de la sesion.
    *
    * @param user usuario
    */
   public void setUser(User user)
   {
       this.perfil= user;
   }
  	
   /**
    * Obtenemos la interfaz JNIPKCS11.
    * @return interfaz JNIPKCS11
    */
  public JNIPKCS11 getPKCS11()
  {
      // Null when the store was opened from an EPF file.
      return this.jnipkcs11;
  }   
 
  /**
   * Obtenemos la sesion de una conexion a TI.
   * @return sesion
   */
 public long getSesionPKCS11()
 {
     // 0L when the store was opened from an EPF file.
     return this.sesionPKCS11;
 }  
 
 /**
  * Obtenemos el Slot que contiene al PKI.
  *
  * @return slot
  */
 public long getSlotPKCS11()
 {
     // 0L when the store was opened from an EPF file.
     return this.slotPKCS11;
 }  

 /*
  * Función que se encarga de exportar un certificado EPF
  * solo almacena determinados certificados en función de 
  * bandera que se le indique.
  * 
  */
 
 public void exportarEPF(String sPathP12, int iCertsExport) throws CifraFirmaException{
	 
	 FileOutputStream oFichSalida=null;
	 
	 try {
		 
			// perfil must be non-null. A null perfil fails here with NullPointerException before
			// any check.
			if (!perfil.isLoggedIn())
				throw new CifraFirmaException("El usuario debe cargarse con anterioridad");
			//Control de opcion
			if (iCertsExport!=SIGNING_KEY && iCertsExport!=DECRYPTION_KEY && iCertsExport!=SIGNING_AND_DECRYPTION_KEYS)
		        throw new CifraFirmaException("La opción del tipo Exportación de certificados elegida no es válida.");								
			
			//Creo un permiso necesario para poder exportar archivos P12
			PKCS12ExportPermission perm = new PKCS12ExportPermission();
			
			// check if export is permitted
			if (!perm.exportPermitted()) 
		        throw new CifraFirmaException("El perfil no tiene permisos para realizar la exportación");										

			//Creamos el fichero que contendrá el .p12
		    oFichSalida= new FileOutputStream(sPathP12);
       
		    // Nos preparamos un escritor de PKCS12 para exportar KMR, 
		    PKCS12Writer writer = new PKCS12Writer(oFichSalida,iCertsExport,2000);
			    
			// Se asigna el escritor al Profile; parametros del escritor
			// salvarán en un fichero P12, incluyendo clave, certificados, message
			// handlers para Verification (MH)and Decryption (MH) Certificates.				
		    perfil.setCredentialWriter(writer);		    
        
		    // Almacenamos la informacion en el fichero .P12
		    perfil.write();

		} catch (FileNotFoundException e) {	            	
            String mensaje = new StringBuffer("No se encuentra en fichero '").append(sPathP12).append("'.").toString();
            throw new CifraFirmaException(mensaje,e);			
            
        }catch(UserNotLoggedInException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}
		catch(UserFatalException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}        
		finally{
			//Cerramos stream
			UtilFile.flushStream(oFichSalida);
			UtilFile.closeStream(oFichSalida);			
		}
 }

 /**
  * Función que se encarga de renovar un usuario entrust.
  */
 private void renovacionEPF() throws CifraFirmaException{
	 try {
			Log.escribirMensaje(new StringBuffer("*****signingKeyUpdateRequired********").append(this.perfil.signingKeyUpdateRequired()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*****keyUpdateRequired********").append(this.perfil.keyUpdateRequired()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*****updateSigningKeys********").append(this.perfil.updateSigningKeys()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*****keyUpdatePerformed********").append(this.perfil.keyUpdatePerformed()).toString(),Log.INFO);
			
			CredentialWriter credentialWriter = new FilenameProfileWriter("epfRecover.epf");
			this.perfil.setCredentialWriter(credentialWriter);			
			perfil.updateUserKeys(perfil.getUserCertificates());
			
			this.perfil.write();
			
			Log.escribirMensaje(new StringBuffer("*************").append(this.perfil.encryptionKeyUpdateRequired()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*************").append(this.perfil.getEncryptionCertificate().getNotBefore().toString()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*************").append(this.perfil.getEncryptionCertificate().getNotAfter().toString()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*************").append(this.perfil.getVerificationCertificate().getNotBefore().toString()).toString(),Log.INFO);
			Log.escribirMensaje(new StringBuffer("*************").append(this.perfil.getVerificationCertificate().getNotAfter().toString()).toString(),Log.INFO);			
			
			Enumeration e = null;
			int i=0;
			e = this.perfil.getVerificationCertificate().listExtensions();
			while (e.hasMoreElements())
			{
				Log.escribirMensaje(new StringBuffer("***************").append(i++).append("*******").append(e.nextElement().toString()).toString(),Log.INFO);	    	    
			}
			i=0;
			e = this.perfil.getEncryptionCertificate().listExtensions();
			while (e.hasMoreElements())
			{
				Log.escribirMensaje(new StringBuffer("***************").append(i++).append("*******").append(e.nextElement().toString()).toString(),Log.INFO);	    	    
			}
			

		}
		catch(UserNotLoggedInException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}
		catch(UserRecoverException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}
		catch(UserKeyManagementException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}
		catch(UserFatalException e){	        			
			String mensaje = "Error al acceder al usuario entrust.";
			throw new CifraFirmaException(mensaje,e);					
		}
		     
 }

/**
 * Returns the constructor's tipo unchanged, e.g. 3 for an EPF store.
 */
public int getTipoAlmacen() {
    return tipoAlmacen;
}

}
