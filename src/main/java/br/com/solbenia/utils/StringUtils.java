/*
 * Static string helpers that read a whole stream into one string and treat null as empty.
 */
package br.com.solbenia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {
	public static  String convertStreamToString(InputStream is){
		// Decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		try {
			while ((line = reader.readLine()) != null){
				// readLine strips line breaks and none are added back, so "a\nb" yields "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			// On a read error, the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try{
				// Closes the caller's stream on every path.
				is.close();
                
            } catch(IOException e){
                    e.printStackTrace();
            }
		}
		
		return sb.toString();
	}
	
	public static boolean isEmpty(String text){
		return ((text == null) || ("".equals(text)));
	}
	
	public static String getText(String text){
		return ((text == null) ? "" : text);
	}
}
