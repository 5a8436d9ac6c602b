/*
 * Static helpers for an Android app: reading settings from a properties file in the app assets,
 * checking and formatting numbers, checking connectivity, downloading a URL into a file and
 * copying a database file to external storage. All property reads go through readProperties, and
 * the fnReadParamProperty overloads always read CONSPROPERTYFILE. Several helpers swallow errors
 * and return a fallback, such as null, "" or false, instead of throwing.
 */
package com.lanlaza.gosttracker.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.http.util.ByteArrayBuffer;

public class Utilitario {
	public final String PATH = "/data/data/com.bonzzu.imgdownloader/";
	public static final int CONSRESSERVIDORERROR = -1,
			CONSRESSERVIDOROK = 1, CONSRESSERVIDOROKNOMSG = 2;
	public static final int MAXDECIMALMONTO = 2;
	
	public final static int TIEMPOTIMEOUT = 120000;//120000=2min 
	public static String CONSPROPERTYFILE = "params.properties";
	public static final String IP_SERVER = "IP_SERVER";
	
	public static final String CONSIMGNOMBRECARPETA = "/Img/";
	public static final String CONSSINNOMBRECARPETA = "/txt/";
	
	/**
	 * Returns null when the asset cannot be opened or parsed; callers must handle that.
	 */
	public static Properties readProperties(Context poContext,String asFile) {

		  Properties properties = null;
		  try {
		    AssetManager assetManager = poContext.getAssets();
		    InputStream inputStream = assetManager.open(asFile);
		    properties = new Properties();
		    properties.load(inputStream);
		    inputStream.close();
		  } catch(Exception er) {
			  Log.e("readProperties","Error",er);
		  }
		  return properties;
	}
	
	/**
	 * Yields "" when the key is missing, and also when readProperties returned null, because the
	 * resulting NullPointerException is caught.
	 */
	public static String fnReadProperty (Context poContext, String asFile, String asKey) {
		String lsRes = "";
		try {
			Properties lProperties = Utilitario.readProperties(poContext, asFile);
			lsRes = lProperties.getProperty(asKey, "");
		} catch (Exception er) { }
		return lsRes;
	}
	
	/**
	 * The key is turned into text with toString; a null key also ends in "".
	 */
	public static String fnReadProperty (Context poContext, String asFile, Object asKey) {
		String lsRes = "";
		try {
			Properties lProperties = Utilitario.readProperties(poContext, asFile);
			String key = asKey.toString();
			lsRes = lProperties.getProperty(key, "");
		} catch (Exception er) { }
		return lsRes;
	}
	
	public static String fnReadParamProperty (Context poContext, String asKey) {
		return Utilitario.fnReadProperty(poContext, CONSPROPERTYFILE, asKey);
	}
	
	public static String fnReadParamProperty (Context poContext, Object asKey) {
		return Utilitario.fnReadProperty(poContext, CONSPROPERTYFILE, asKey);
	}
	
	/**
	 * It returns the string to replace.
	 * @param Text
	 * @return The string with the characters scaped.
	 */
	public static String replaceForJSON(String Text){
		 // Each listed character gets a backslash in front, so "a:b" becomes "a\:b"; the order of
		 // replacements does not matter because no target character is a backslash, and
		 // backslashes already in Text are left alone.
		 String cleaned = Text.replace("{", "\\{");
		 cleaned = cleaned.replace(":", "\\:");
		 cleaned = cleaned.replace("|", "\\|");
		 cleaned = cleaned.replace("[", "\\[");
		 cleaned = cleaned.replace("}", "\\}");
		 cleaned = cleaned.replace("]", "\\]");
		 cleaned = cleaned.replace("'", "\\'");
		 cleaned = cleaned.replace("\"", "\\\"");
		 cleaned = cleaned.replace("&", "\\&");
		 return cleaned;
	}
	
	public static Properties readProperties(Context poContext) {
		return Utilitario.readProperties(poContext, CONSPROPERTYFILE);
	}
    
    /**
     * Accepts whatever Double.parseDouble accepts, such as "1e3", "NaN" or " 5 " with surrounding
     * spaces; a null argument throws a NullPointerException, which is not caught here.
     */
    public static boolean fnIsNumeric(String s) {
        boolean lbRet = false;
        try {
            Double.parseDouble(s);
            lbRet = true;
        } catch (NumberFormatException er) { }
        return lbRet;
    }

	/**
	 * Rounds with DecimalFormat's default HALF_EVEN mode and pads to exactly aiDecimal places:
	 * with 2 places, "3.456" gives "3.46", "3.1" gives "3.10", "5" gives "5.00" and "2.345" gives
	 * "2.34"; with 0 places "3.456" gives "3"; unparsable input returns null.
	 */
	public static String fnRound(String asVal, int aiDecimal) {
		String lsRet = "";
		try {
			BigDecimal nBigDecimal= new BigDecimal(asVal);
		    String lsPattern = "";
		    if (aiDecimal > 0) {
		    	lsPattern = ".";
			}
		    for (int liCont = 0; liCont < aiDecimal; liCont++) {
		    	lsPattern += "#";
			}
		    
			DecimalFormat lDecimalFormatNumeros = new DecimalFormat("#0" + lsPattern);
			// Forcing '.' as the separator keeps the output and the tokenizer below independent of
			// the device locale.
			DecimalFormatSymbols lDecimalFormatSymbolsNum = new DecimalFormatSymbols();
			lDecimalFormatSymbolsNum.setDecimalSeparator('.'); 
			lDecimalFormatNumeros.setDecimalFormatSymbols(lDecimalFormatSymbolsNum);
			lsRet = lDecimalFormatNumeros.format(nBigDecimal);
			StringTokenizer lStringTokenizer = new StringTokenizer(lsRet, ".");
			lStringTokenizer.nextToken();
			if (lStringTokenizer.hasMoreTokens()) {
				String lsDecim =lStringTokenizer.nextToken();
				for (int liCont = lsDecim.length(); liCont < aiDecimal; liCont++) {
					lsRet += "0";
				}
			} else {
				lsRet += (aiDecimal > 0 ? "." : "");
				for (int liCont = 0; liCont < aiDecimal; liCont++) {
					lsRet += "0";
				}
			}
		} catch (Exception er) { 
			lsRet = null;
		}
		return lsRet;
	}
	
	/**
	 * String.valueOf can produce scientific notation such as "1.0E-5", which BigDecimal still
	 * parses.
	 */
	public static String fnRound(double adVal, int aiDecimal) {
		return Utilitario.fnRound(String.valueOf(adVal), aiDecimal);
	}
	
	public static Boolean fnValidarConectividad( Context ioContext ) {
		
		ConnectivityManager connMgr = (ConnectivityManager) 
			ioContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only for an active network that reports itself connected, whatever its
		// type.
		NetworkInfo wifi = connMgr.getActiveNetworkInfo();
		if (wifi != null){
			if (wifi.isConnected())
				return true;
		}
		return false;
	}
	
	/*
	 * Función que descarga una imagen desde una URL.
	 * 
	 * */
	public static void DownloadFromUrl(String imageURL, String fileName) {
	    try {
	    	
	    	// Only spaces are percent-encoded; other characters pass through unchanged.
	    	imageURL = imageURL.replaceAll(" ", "%20");
	         URL url = new URL(imageURL);
	         File file = new File(fileName);

	         // The old file is removed before downloading, and the new one is written only once
	         // every byte has been read, so a failed read leaves no file.
	         if (file.exists()) {
	        	 	file.delete();
	         }
	        
	         long startTime = System.currentTimeMillis();
	         Log.d("ImageManager", "download begining");
	         Log.d("ImageManager", "download url:" + url);
	         Log.d("ImageManager", "downloaded file name:" + fileName);
	     /* Open a connection to that URL. */
	         URLConnection ucon = url.openConnection();

	     /*
	      * Define InputStreams to read from the URLConnection.
	      */
	         InputStream is = ucon.getInputStream();
	         BufferedInputStream bis = new BufferedInputStream(is);

	     /*
	      * Read bytes to the Buffer until there is nothing more to read(-1).
	      */
	         ByteArrayBuffer baf = new ByteArrayBuffer(50);
	         int current = 0;
	         while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	         }
	         bis.close();


	     /* Write the bytes read to the file. */
	         FileOutputStream fos = new FileOutputStream(file);
	         try {
	        	 fos.write(baf.toByteArray());
	         } finally {
	        	 fos.close();
	         }
	         Log.d("ImageManager", "download ready in"
	                         + ((System.currentTimeMillis() - startTime) / 1000)
	                         + " sec");

	   } catch (IOException e) {
	         Log.d("ImageManager", "Error: " + e);
	   }

	}

	/**
	 * Copies the database file at a fixed path to the external storage root as "db_gost" followed
	 * by a ddMMyyyy_HHmmss stamp; I/O errors propagate to the caller.
	 */
	public static void BD_backup() throws IOException {
		 //Open your local db as the input stream
			SimpleDateFormat formato2 = new SimpleDateFormat("ddMMyyyy_HHmmss");
			String date2 = formato2.format(new Date());

			File dbFile= new File("/data/data/com.bonzzu.gost/databases/db_gost");
			FileInputStream fis = new FileInputStream(dbFile);

			String outFileName = "" + Environment.getExternalStorageDirectory();

			File ofile = new File(outFileName);
			if (!ofile.exists())  ofile.mkdir();

			outFileName += "/db_gost";
			outFileName += date2;

		//Open the backup file as the output stream
			OutputStream output = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((length = fis.read(buffer))>0){
			    output.write(buffer, 0, length);
			}

		//Close the streams
			output.flush();
			output.close();
			fis.close();
			
	}
}
