package criptografia.utiles;

import org.apache.commons.logging.LogFactory;

/**
 * Se proporciona un método estatico para escribir mensajes en el log "APICifraFirma".
 */
public class Log {

    //Valores logs
    public static final int FATAL = 0;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int TRACE = 5;

    /**
     * Every message goes to the single commons-logging logger "APICifraFirma". Whether a level is
     * actually written depends on that logger's configuration.
     */
    private static org.apache.commons.logging.Log log = LogFactory.getLog("APICifraFirma");

    /** Método estatico que escribe un mensaje en el log con el nivel indicado.
     * 
     * @param sMensaje Mensage que se desea escribir en los logs.
     * @param nivel Valores de Log.FATAL,Log.ERROR,Log.WARN,Log.INFO,Log.DEBUG,Log.TRACE.
     */
    public static void escribirMensaje(String sMensaje, int nivel) {

        switch (nivel) {
        case FATAL:
            log.fatal(sMensaje);
            break;
        case ERROR:
            log.error(sMensaje);
            break;
        case WARN:
            log.warn(sMensaje);
           
            break;
        case INFO:
            log.info(sMensaje);
            
            break;
        case DEBUG:
            log.debug(sMensaje);
           
            break;
        case TRACE:
           	log.trace(sMensaje);
            break;
        // An unknown level code is still logged, at fatal, with the code appended, so the message
        // is never silently dropped.
        default:
            log.fatal("Tipo ed mensaje no reconocido. Mensaje=" + sMensaje + ". Codigo=" + nivel);
            break;
        }

    }
  
}
