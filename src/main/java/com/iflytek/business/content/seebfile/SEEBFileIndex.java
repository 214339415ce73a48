package com.iflytek.business.content.seebfile;

import com.iflytek.util.common.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * An index of a SEEB file: a fixed part of 16 bytes (type, id, file count, length of the items)
 * and its items, each a 2-byte length followed by that many bytes.
 */
public class SEEBFileIndex {
	public int nIndexType;
	public int nIndexID;
	public int nIndexFileCount;
	public int nIndexDataLen;
	/** The folder the items' files are read from when the file is made; not stored. */
	public String strFilePath;
	public ArrayList<SEEBFileIndexItem> cItemArrays;

	public static int GetFileIndexLen() {
		return SEEBFileBook.FILE_INT_LEN * 4;
	}

	/** Reads the index at pos and returns the length of its items. */
	public int ReadIndex(byte[] data, int pos, int len) {
		nIndexType = SEEBFileHeader.readInt(data, pos);
		nIndexID = SEEBFileHeader.readInt(data, pos + 4);
		nIndexFileCount = SEEBFileHeader.readInt(data, pos + 8);
		nIndexDataLen = SEEBFileHeader.readInt(data, pos + 12);
		cItemArrays = new ArrayList<SEEBFileIndexItem>(nIndexFileCount);
		int p = pos + GetFileIndexLen();
		for (int i = 0; i < nIndexFileCount && p + SEEBFileBook.FILE_SHORT_LEN <= len; i++) {
			SEEBFileIndexItem item = new SEEBFileIndexItem();
			item.nItemDataLen = SEEBFileHeader.readShort(data, p);
			item.nItemID = SEEBFileHeader.readShort(data, p + 2);
			item.nItemFileNameLen = SEEBFileHeader.readShort(data, p + 4);
			item.nCompress = data[p + 6];
			item.nEncrypt = data[p + 7];
			item.nItemFileDataOffset = SEEBFileHeader.readInt(data, p + 8);
			item.nItemFileDataLen = SEEBFileHeader.readInt(data, p + 12);
			item.pItemFileName = new String(data, p + 16, item.nItemFileNameLen, StandardCharsets.US_ASCII);
			cItemArrays.add(item);
			p += SEEBFileBook.FILE_SHORT_LEN + item.nItemDataLen;
		}
		return nIndexDataLen;
	}

	public void WriteIndex(OutputStream out) throws IOException {
		out.write(SEEBFileBook.IntToBytes(nIndexType));
		out.write(SEEBFileBook.IntToBytes(nIndexID));
		out.write(SEEBFileBook.IntToBytes(nIndexFileCount));
		out.write(SEEBFileBook.IntToBytes(nIndexDataLen));
		if (cItemArrays != null) {
			for (SEEBFileIndexItem item : cItemArrays) {
				out.write(SEEBFileBook.ShortToBytes(item.nItemDataLen));
				out.write(SEEBFileBook.ShortToBytes(item.nItemID));
				out.write(SEEBFileBook.ShortToBytes(item.nItemFileNameLen));
				out.write(item.nCompress);
				out.write(item.nEncrypt);
				out.write(SEEBFileBook.IntToBytes(item.nItemFileDataOffset));
				out.write(SEEBFileBook.IntToBytes(item.nItemFileDataLen));
				out.write(item.pItemFileName.getBytes(StandardCharsets.US_ASCII));
			}
		}
	}

	/** Writes each item's file, gzipped when the item says so. */
	public void WriteIndexFileData(OutputStream out) throws IOException {
		if (cItemArrays == null) {
			return;
		}
		for (SEEBFileIndexItem item : cItemArrays) {
			File file = new File(strFilePath + item.pItemFileName);
			byte[] data = new byte[(int) file.length()];
			try (InputStream in = new FileInputStream(file)) {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			}
			out.write(item.nCompress == SEEBFileBook.SEEBCompressType_Gzip ? Compress.gZip(data) : data);
		}
	}
}
