package com.iflytek.business.content.seebfile;

/**
 * A file of a SEEB index: its name, where its data lies in the data area, and whether it is
 * gzipped.
 */
public class SEEBFileIndexItem {
	public short nItemID;
	public short nItemFileNameLen;
	public short nItemDataLen;
	public byte nCompress;
	public byte nEncrypt;
	public int nItemFileDataOffset;
	public int nItemFileDataLen;
	public String pItemFileName;

	/** The bytes of an item after its length, not counting the name. */
	public static int GetFileIndexItemLen() {
		return SEEBFileBook.FILE_SHORT_LEN * 2 + SEEBFileBook.FILE_CHAR_LEN * 2 + SEEBFileBook.FILE_INT_LEN * 2;
	}

	/** Text files are gzipped, pictures and other files are stored as they are. */
	public static int SEEBFileIndexItemCompress(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".xhtml")
				|| lower.endsWith(".ncx") || lower.endsWith(".xml") || lower.endsWith(".txt")
				|| lower.endsWith(".css") ? SEEBFileBook.SEEBCompressType_Gzip : SEEBFileBook.SEEBCompressType_None;
	}
}
