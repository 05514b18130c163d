/*
 * Stores and loads whole strings in the app's private internal-storage files, using UTF-8 and an
 * 8192-character buffer. The two public name constants identify the files that callers pass in.
 * storeToFile replaces a file's contents, readFromFile gives them back as one string with line
 * breaks removed, and isFileExists checks for a file by trying to open it. I/O errors are printed
 * and swallowed, so a failed write looks the same to the caller as a successful one.
 */
package com.dalnera.unfollowers.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Helper Method for writing and reading file
 */
public class FileHandling {

	public static final String FOLLOWERS_FILENAME = "followers";
	public static final String UNFOLLOWERS_FILENAME = "recent_unfollowers";
	private static String UTF8 = "utf8";
	private static int BUFFER_SIZE = 8192;
	
	public static void storeToFile(Context mContext, String json, String fileName){
		if(mContext != null){
			BufferedWriter bw = null;
			try {
				// MODE_PRIVATE replaces any earlier contents of the file instead of appending to
				// them.
				bw = new BufferedWriter(new OutputStreamWriter(mContext.openFileOutput(fileName, Context.MODE_PRIVATE), UTF8), BUFFER_SIZE);
				bw.write(json);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// bw is still null if opening failed, so close is skipped; closing also flushes
				// the buffered text to the file.
				if(bw != null){
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Reads the whole file, dropping line breaks. Returns null when the
	 * context is null or the file does not exist.
	 */
	public static String readFromFile(Context mContext, String fileName){
		String result = null;
		if(mContext != null){
			BufferedReader inputBufferStream = null;
			StringBuffer buf = new StringBuffer();
			String readDataLine = null;
			try {
				inputBufferStream = new BufferedReader(new InputStreamReader(mContext.openFileInput(fileName), UTF8), BUFFER_SIZE);
				// readLine strips line terminators, so a file holding "a\nb" is returned as "ab".
				while((readDataLine = inputBufferStream.readLine()) != null) {
					buf.append(readDataLine);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// A missing file makes the method return null, while other read errors return
				// whatever text was read before the failure, possibly an empty string.
				buf = null;
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(inputBufferStream != null){
					try {
						inputBufferStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if(buf != null)
				result = buf.toString();
			
		}
		
		return result;
	}
	
	
	public static boolean isFileExists(Context mContext, String fileName){
		FileInputStream fis = null;
		try{
			// Only FileNotFoundException from this open gives false; a successful open gives true.
			fis = mContext.openFileInput(fileName);
		}catch(FileNotFoundException e){
			return false;
		}finally{
			if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
	}
}
