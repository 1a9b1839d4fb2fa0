/*
 * Holds the base web-service address as a public, mutable static string.
 */
package com.braratro.securewindow.helper;

public class URLCLASS {
	public static String MAIN_URL =  "https://api.company.example/secure_window/webservice/";
	
}
