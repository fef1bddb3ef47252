/*
 * Holds an alias paired with a distinguished name, both fixed at construction and read through
 * getters; either may be null.
 */
package criptografia.utiles;

/**
 * @(#) AliasYDN.java 
 */
public class AliasYDN {
	private String alias = null; /* Alias */
	
	private String dn = null; /* Nombre Distinguido (Distinguished Name)*/	
	

	public AliasYDN (String _alias, String _dn) {
		this.alias = _alias;
		this.dn = _dn;
	}	

	public String getAlias() {
		return alias;
	}

	public String getDn() {
		return dn;	
	}
	
}
