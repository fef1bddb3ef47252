/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.Content, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public interface Content {

}
