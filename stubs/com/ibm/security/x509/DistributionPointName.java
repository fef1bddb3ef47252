/*
 * Sustituto (stand-in) de com.ibm.security.x509.DistributionPointName, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class DistributionPointName {

}
