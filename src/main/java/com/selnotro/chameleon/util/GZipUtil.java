/*
 * Packs a byte array into an in-memory ZIP archive holding one entry, and unpacks such an archive
 * back to bytes, so that unzip(gzip(x)) returns x. Despite the class and method names, the format
 * is ZIP, not GZIP.
 */
package com.selnotro.chameleon.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class GZipUtil {
	
	public static byte[] gzip(byte[] content) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();		
		// The entry name is fixed, and unzip never checks it: it reads whatever entry comes first.
		ZipEntry ze = new ZipEntry("servletservice");  
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		zipOutputStream.putNextEntry(ze);
		zipOutputStream.write(content, 0, content.length);
		// Closing finishes the entry and writes the archive directory, so the array must be taken
		// only after this call.
		zipOutputStream.close();
		return outputStream.toByteArray();
	}
	
	public static byte[] unzip(byte[] content) throws IOException {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
		ZipInputStream zipinputStream = new ZipInputStream(byteArrayInputStream);
		// If the archive has no entry, this returns null, the read loop ends at once and an empty
		// array is returned.
		zipinputStream.getNextEntry(); 
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); 
		int size = 0;  
        byte[] buffer = new byte[4096];
        try { 
        	while ((size = zipinputStream.read(buffer, 0, buffer.length)) != -1) {
        		byteArrayOutputStream.write(buffer, 0, size); 
        	}
        } catch (Exception e) {
        	// A read failure is passed on; the bytes read so far are not returned.
        	e.printStackTrace();
        	throw e;
        }
		content = byteArrayOutputStream.toByteArray();	
		
		zipinputStream.close();
		return content;
	}
	
}
