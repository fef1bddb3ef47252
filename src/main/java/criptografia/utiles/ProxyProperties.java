package criptografia.utiles;

import java.util.Properties;

public class ProxyProperties {
  
    /** Método que añade las propiedades http.proxyHost, http.proxyPort y proxySet
     * (con valor true) a las propiedades del sistema.
     * @param ipProxy 
     * @param port
     */
    public static void putPropiedadesProxy(String ipProxy, String port){
        
        // These are JVM-wide system properties. Once set, they apply to HTTP connections opened
        // afterwards by any code in the process, until removePropiedadesProxy clears them. Only
        // the http.* keys are touched.
        Properties systemProperties = System.getProperties();

        systemProperties.put("http.proxyHost", ipProxy);
        systemProperties.put("http.proxyPort", port);
        systemProperties.put("proxySet", "true");
    }
   
    
    /** Método que elimina las propiedades http.proxyHost, http.proxyPort y proxySet
     * de las propiedades del sistema.
     */
    public static void removePropiedadesProxy(){
        
        Properties systemProperties = System.getProperties();

        systemProperties.remove("http.proxyHost");
        systemProperties.remove("http.proxyPort");
        systemProperties.remove("proxySet");
    }
}
