/*
 * Holds the file name XMLog appends to in external storage.
 */
package com.cynotro.tools.client.utils;

public class Consts {
		
	public static final String XMLogFile = "XMLog.Txt";
	
}
