/*
 * Splits a raw multipart body into parts stored in the static multipartData vector. Each call
 * clears and refills that vector, so every caller shares the results until the next call replaces
 * them. The boundary is taken from the content type. The body is then scanned for blank lines that
 * end part headers. A header that holds the boundary is parsed into name/value pairs, and its
 * Content-Length decides how many following bytes become that part's data.
 */
package com.iflytek.util.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HttpMultipart {

	public static Vector<MultipartData> multipartData = null;
	public class MultipartData
	{
		Map<String, String> headerValues = null;
		byte data[] = null;
		
		public MultipartData()
		{
			headerValues = new HashMap<String, String>();
		}
	}
	
	/**
	 * Returns 0 when the content type has no "multipart", no "boundary" or an empty boundary
	 * value, and 1 otherwise, even when no part was found. httpMP is used only to create the inner
	 * MultipartData instances.
	 */
	public static int ProcessMultipartData(byte[] contents, long sz, String reqContentType, HttpMultipart httpMP)
	{	
		int ii, kIter;
		int bpos, epos;
		int boundArysiz = reqContentType.indexOf("multipart");
		if(boundArysiz == -1)
			return 0;
		reqContentType = reqContentType.substring(boundArysiz);
		boundArysiz = reqContentType.indexOf("boundary");
		if(boundArysiz == -1)
			return 0;
		reqContentType = reqContentType.substring(boundArysiz);
		boundArysiz = reqContentType.indexOf(";");
		if(boundArysiz == -1)
			boundArysiz = reqContentType.length();
		// Skips the nine characters of "boundary=": "multipart/form-data; boundary=XyZ" leaves
		// "boundary=XyZ", which has no ';', so substring(9, 12) gives "XyZ".
		reqContentType = reqContentType.substring(9, boundArysiz);
		
		int boundsiz = reqContentType.length();
		if(boundsiz <= 0)
			return 0;
		
		if(multipartData == null)
			multipartData = new Vector<MultipartData>();
		else
			multipartData.clear();
		
		kIter = 0;
		do
		{
			bpos = kIter;
			epos = 0;
			// find the blank line that ends the part header
			for(ii = bpos; ii < sz-4; ii++)
			{
				if(contents[ii] == 0xa && contents[ii+1] == 0xa)
				{
					epos = ii + 2;
					break;
				}
				else if(contents[ii] == 0xd &&
	   					contents[ii+1] == 0xa &&
	   					contents[ii+2] == 0xd &&
	   					contents[ii+3] == 0xa)
				{
					epos = ii + 4;
					break;
				}
			}
			
			// An epos of 0 means no header end was found before sz-4, and that also ends the outer
			// loop.
			if(epos != 0)
			{
				byte[] databuff = new byte[epos - bpos];				
				System.arraycopy(contents, bpos, databuff, 0, epos - bpos);
				try
				{
				String s1 = new String(databuff,"UTF-8");
				boundArysiz = s1.indexOf(reqContentType);
				if(boundArysiz != -1)
				{
					int mul_len = 0;
					MultipartData multpartdata = httpMP.new MultipartData();
					multipartData.add(multpartdata);
					
					// Drops the boundary line by skipping to just past the first newline after the
					// boundary, so the rest of s1 holds header lines.
					s1 = s1.substring(s1.indexOf('\n', boundArysiz + boundsiz) + 1);
					do
					{
						boundArysiz = s1.indexOf(":");
						if(boundArysiz == -1)
							break;
						
						// Each header line ends at the next LF. The stored value keeps its leading
						// space and any CR, which is why Content-Length is trimmed before
						// parseInt.
						int bndlen = s1.indexOf('\n');
						String name = s1.substring(0, boundArysiz);
						String value = s1.substring(boundArysiz+1, bndlen);
						multpartdata.headerValues.put(name, value);
						s1 = s1.substring(bndlen+1);
						if(name.equals("Content-Length"))
							mul_len = Integer.parseInt(value.trim());
					}while(true);
					// Without a Content-Length the part gets no data, and scanning resumes right
					// after its header.
					if(mul_len > 0)
					{
						multpartdata.data = new byte[mul_len];
						System.arraycopy(contents, epos, multpartdata.data, 0, mul_len);
					}
					
					kIter = epos+mul_len;
				}
				else
					kIter = epos;
				}
				catch(Exception e)
				{
					// A decoding, parsing or copying failure skips just past this header and does
					// not stop the scan.
					kIter = epos;
				}
			}
		}while(epos != 0 && epos < sz-4);
		return 1;
	}
}
