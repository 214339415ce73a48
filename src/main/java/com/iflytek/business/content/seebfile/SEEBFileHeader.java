/*
 * Reads and writes the fixed header at the start of a SEEB file. InitHeader resets the fields
 * before a new file is built. ReadIndex decodes them from a byte array, and WriteHeader emits the
 * same fields in the same order. Both directions use the book class's sizes and int conversion, so
 * they share one layout.
 */
package com.iflytek.business.content.seebfile;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The header of a SEEB file, 44 bytes, little-endian: identifier, file size, billing id (24 ASCII
 * bytes, NUL-padded), index count, stored length of the index block and its compression.
 */
public class SEEBFileHeader {
	public int nFileIdentifier;
	public int nFileSize;
	public String strBillingID;
	public int nIndexDataCount;
	public int nIndexDataLen;
	public int nIndexDataCompress;

	public static int GetFileHeaderLen() {
		return SEEBFileBook.FILE_INT_LEN * 5 + SEEBFileBook.FILE_BILLINGID_LEN;
	}

	/**
	 * Builds the int low byte first. Masking each byte with 0xff stops sign extension: bytes 0x01
	 * 0x00 0x00 0x80 give 0x80000001.
	 */
	static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
				| (data[pos + 3] & 0xff) << 24;
	}

	/**
	 * Same scheme over two bytes; the cast keeps the sign carried by the high byte.
	 */
	static short readShort(byte[] data, int pos) {
		return (short) ((data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8);
	}

	public void InitHeader() {
		nFileIdentifier = SEEBFileBook.FILE_IDENTIFIER;
		nFileSize = 0;
		strBillingID = null;
		nIndexDataCount = 0;
		nIndexDataLen = 0;
		nIndexDataCompress = SEEBFileBook.SEEBCompressType_None;
	}

	public int ReadIndex(byte[] data, int pos, int len) {
		nFileIdentifier = readInt(data, pos);
		nFileSize = readInt(data, pos + 4);
		int end = pos + 8;
		// The billing id ends at the first NUL or after FILE_BILLINGID_LEN bytes, whichever comes
		// first, so an id that fills the field needs no terminator.
		while (end < pos + 8 + SEEBFileBook.FILE_BILLINGID_LEN && data[end] != 0) {
			end++;
		}
		strBillingID = new String(data, pos + 8, end - pos - 8, StandardCharsets.US_ASCII);
		// The index fields start after the whole billing area, whatever the id's real length.
		int p = pos + 8 + SEEBFileBook.FILE_BILLINGID_LEN;
		nIndexDataCount = readInt(data, p);
		nIndexDataLen = readInt(data, p + 4);
		nIndexDataCompress = readInt(data, p + 8);
		// Returns the fixed header length so the caller can step past the header.
		return GetFileHeaderLen();
	}

	public void WriteHeader(OutputStream out) throws IOException {
		out.write(SEEBFileBook.IntToBytes(nFileIdentifier));
		out.write(SEEBFileBook.IntToBytes(nFileSize));
		byte[] billing = new byte[SEEBFileBook.FILE_BILLINGID_LEN];
		if (strBillingID != null) {
			byte[] id = strBillingID.getBytes(StandardCharsets.US_ASCII);
			// A longer id is cut to the field width. A shorter one leaves the rest zero, which
			// ReadIndex treats as the terminator.
			System.arraycopy(id, 0, billing, 0, Math.min(id.length, billing.length));
		}
		out.write(billing);
		out.write(SEEBFileBook.IntToBytes(nIndexDataCount));
		out.write(SEEBFileBook.IntToBytes(nIndexDataLen));
		out.write(SEEBFileBook.IntToBytes(nIndexDataCompress));
	}
}
