/*
 * Reads and writes a binary book container made of a fixed-length header, a block of
 * variable-length index entries (optionally gzipped as one stream), and then the concatenated file
 * payloads. OpenSeebFile parses header and index from disk and can extract every item into a
 * sibling folder. ParserSEEBHeader followed by ParserSEEBIndex does the same parsing from memory
 * buffers, and DecompressFileIndex then writes one index's items from a payload slice. The parsed
 * header and index list are shared instance state, so the header must be parsed before the index,
 * and GetSEEBHeaderLen and GetSEEBIndex read that state. CreateSEEBFile scans META-INF and OEBPS
 * under a source folder, builds the entries, lays out payload offsets and writes the file.
 */
package com.iflytek.business.content.seebfile;

import com.iflytek.util.common.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SEEBFileBook {
	/**
	 * Filled by OpenSeebFile or ParserSEEBHeader and reused across calls; ParserSEEBIndex and
	 * GetSEEBHeaderLen return nothing useful until it is set.
	 */
	private SEEBFileHeader cHeader = null;//SEEB文件头索引信息
	/**
	 * Entries in file order; each successful parse clears the list and refills it.
	 */
	private ArrayList<SEEBFileIndex> cIndexArrays = null;//SEEB文件索引列表信息
	
	public static final int SEEBIndexType_Catalog = 1;// 目录索引[1 – 小说目录信息]
	public static final int SEEBIndexType_Chapter = 2;// 实际小说文本[1 – 具体章节]
	
	public static final int SEEBCompressType_None = 0;//zlib可用 0-无
	public static final int SEEBCompressType_Gzip = 1;//zlib可用 1-gzip
	
	public static final int FILE_BILLINGID_LEN = 24;
	public static final int FILE_CHAR_LEN = 1;
	public static final int FILE_SHORT_LEN = 2;		
	public static final int FILE_INT_LEN = 4;

	public static final String CATALOG_DIRNAME = "META-INF";
	public static final String CHAPTER_DIRNAME = "OEBPS";
	public static final String CATALOG_FILENAME = "book.ncx";

	/**
	 * A header is accepted only when its nFileIdentifier equals this value and both its index
	 * count and index length are positive.
	 */
	public static final int FILE_IDENTIFIER = 1111835987;
    
	/**
	 * Little-endian: the lowest byte comes first, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] IntToBytes(int n) {
		byte[] b = new byte[4];
		if (b != null) {
		    b[0] = (byte) (n & 0xff);
		    b[1] = (byte) ((n & 0xff00) >> 8);
		    b[2] = (byte) ((n & 0xff0000) >> 16);
		    // The right shift is arithmetic, but the byte cast keeps only the low 8 bits, so sign
		    // extension has no effect.
		    b[3] = (byte) ((n & 0xff000000) >> 24);
		}
	    return b;
	}
	
	/**
	 * Only the low 16 bits are kept, little-endian: 0x1234 becomes {0x34, 0x12}.
	 */
	public static byte[] ShortToBytes(int n) {
		byte[] b = new byte[2];
		if (b != null) {
		    b[0] = (byte) (n & 0xff);
		    b[1] = (byte) ((n & 0xff00) >> 8);
		}
	    return b;
	}

	public SEEBFileBook() {

	}

	//打开pszSEEBFileName对应的seeb文件并读取索引信息，成功返回1，失败返回0
	//如果解压目录不存在，则自动把文件数据解压到与seeb文件同名的目录下
	public int OpenSeebFile(String pszSEEBFileName) {
		// Set to 1 only after the index is fully parsed; any exception later, including during
		// extraction, resets it to 0.
		int nResult = 0;

		File pFile = new File(pszSEEBFileName);
		if (pFile == null)
			return nResult;

		RandomAccessFile cFileBook = null;
		FileOutputStream cFileOut = null;
		try {
			cFileBook = new RandomAccessFile(pFile, "r");

			if (cHeader == null) {
				cHeader = new SEEBFileHeader();
			}
			if (cHeader != null) {
				int nHeaderLen = SEEBFileHeader.GetFileHeaderLen();

				byte[] pHeaderData = new byte[nHeaderLen];
				// If the file is shorter than a header, the header object is left as it was and
				// the identifier check below decides.
				if (pHeaderData != null && cFileBook.read(pHeaderData) == nHeaderLen) {
					cHeader.ReadIndex(pHeaderData, 0, nHeaderLen);
				}

				// On a failed check nothing is parsed, and any index list left from an earlier
				// call stays in place.
				if (cHeader.nFileIdentifier == SEEBFileBook.FILE_IDENTIFIER && cHeader.nIndexDataCount > 0 && cHeader.nIndexDataLen > 0) {
					// Local copy, because after gunzip it becomes the inflated length, while
					// cHeader.nIndexDataLen must stay the stored length used to locate payloads.
					int nIndexDataLen = cHeader.nIndexDataLen;

					if (cIndexArrays == null) {
						cIndexArrays = new ArrayList(cHeader.nIndexDataCount);
					} else {
						cIndexArrays.clear();
					}
					if (cIndexArrays != null) {
						pHeaderData = new byte[nIndexDataLen];
						// The file pointer already sits right after the header, so this reads the
						// index block that follows it.
						if (pHeaderData != null && cFileBook.read(pHeaderData, 0, nIndexDataLen) == nIndexDataLen) {
							switch (cHeader.nIndexDataCompress) {
							case SEEBCompressType_None:
								break;
							case SEEBCompressType_Gzip:
								pHeaderData = Compress.unGZip(pHeaderData);
								nIndexDataLen = pHeaderData.length;
								break;
							default:
								break;
							}

							if (pHeaderData != null) {
								int nIndexDataPos = 0;
								int nFileIndexLen = SEEBFileIndex.GetFileIndexLen();
								// Entries are variable length: each one takes the fixed
								// GetFileIndexLen part plus whatever ReadIndex reports. If the
								// fixed part were 12 bytes and ReadIndex returned 30, the next
								// entry would start 42 bytes further on.
								for (int i = 0; i < cHeader.nIndexDataCount; i++) {
									SEEBFileIndex pFileIndex = new SEEBFileIndex();
									if (pFileIndex != null) {
										int nFileIndexDataLen = pFileIndex.ReadIndex(pHeaderData, nIndexDataPos, nIndexDataLen);

										nIndexDataPos += nFileIndexLen + nFileIndexDataLen;

										cIndexArrays.add(pFileIndex);
									}
								}
								nResult = 1;
							}
						}
					}
				}
			}

			//自动解压数据
			if (cIndexArrays != null) {
				int i, j, nCount;
				// The output folder is the input path minus its extension: "/sd/book.seeb" gives
				// "/sd/book/". A path with no '.' makes substring throw, which the catch turns
				// into a 0 result.
				String pszDeCompressPath = pszSEEBFileName.substring(0, pszSEEBFileName.lastIndexOf(".")) + "/";
				File pFolder = new File(pszDeCompressPath);

				// Extraction runs only when the folder does not exist yet; an existing folder
				// skips it entirely.
				if (pFolder != null && !pFolder.exists()) {
					nCount = cIndexArrays.size();
					for (i = 0; i < nCount; i++) {
						SEEBFileIndex pFileIndex = cIndexArrays.get(i);
						if (pFileIndex.cItemArrays == null) {
							continue;
						}

						String pszTempFolder = pszDeCompressPath;
						// Catalog items go under META-INF/, chapter items under OEBPS/, and other
						// types go straight into the output folder.
						switch (pFileIndex.nIndexType) {
						case SEEBIndexType_Catalog:
							pszTempFolder += (SEEBFileBook.CATALOG_DIRNAME + "/");
							break;
						case SEEBIndexType_Chapter:
							pszTempFolder += (SEEBFileBook.CHAPTER_DIRNAME + "/");
							break;
						default:
							break;
						}

						for (j = 0; j < pFileIndex.cItemArrays.size(); j++) {
							SEEBFileIndexItem pFileIndexItem = pFileIndex.cItemArrays.get(j);
							if (pFileIndexItem.pItemFileName == null || pFileIndexItem.nItemFileDataLen <= 0) {
								continue;
							}

							String pszUnCompressFilePath = pszTempFolder + pFileIndexItem.pItemFileName;
							// Skips items whose names resolve outside the output folder, for
							// example names containing "../".
							if (!IsInFolder(pszUnCompressFilePath, pszDeCompressPath))
								continue;
							//创建文件目录
							String pszUnCompressPath = pszUnCompressFilePath.substring(0, pszUnCompressFilePath.lastIndexOf("/"));
							// Parent directory is everything before the last '/'; it is created on
							// demand, and the item is skipped if that fails.
							File pUnCompressPath = new File(pszUnCompressPath);
							if (pUnCompressPath == null) {
								continue;
							}
							boolean bExist = pUnCompressPath.exists();
							if (!bExist) {
								bExist = pUnCompressPath.mkdirs();
							}
							if (!bExist)
								continue;

							byte[] pFileData = new byte[pFileIndexItem.nItemFileDataLen];
							if (pFileData != null) {
								// Payload offsets are relative to the start of the data area,
								// which follows the header and the stored (possibly compressed)
								// index block. With a 64-byte header, a 200-byte index and offset
								// 1000, the seek goes to 1264.
								int nPos = SEEBFileHeader.GetFileHeaderLen() + cHeader.nIndexDataLen + pFileIndexItem.nItemFileDataOffset;
								cFileBook.seek(nPos);
								cFileBook.read(pFileData);
								switch (pFileIndexItem.nCompress) {
								case SEEBCompressType_None:
									break;
								case SEEBCompressType_Gzip:
									pFileData = Compress.unGZip(pFileData);
									int nFileDataLen = pFileData.length;
									break;
								default:
									break;
								}
								if (pFileIndexItem.nEncrypt > 0) {
									//加密数据暂不处理
								}

								File pUnCompressFile = new File(pszUnCompressFilePath);
								if (pUnCompressFile != null) {
									// Any existing file is overwritten. The stream is held in a
									// method-level variable so the finally block can close it if
									// the write throws.
									cFileOut = new FileOutputStream(pUnCompressFile);
									cFileOut.write(pFileData);
									cFileOut.close();
									cFileOut = null;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Files already written before the failure stay on disk.
			nResult = 0;
		} finally {
			try {
				if (cFileBook != null) {
					cFileBook.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cFileOut != null) {
					cFileOut.close();
					cFileOut = null;
				}
			} catch (Exception e) {
			}

		}

		return nResult;
	}

	//根据pBuffer数据解析seeb头数据对象
	public int ParserSEEBHeader(byte[] pBuffer, int nLen) {
		// Reuses cHeader. The buffer must be strictly longer than a header, and 1 is returned only
		// when the identifier, count and length checks pass.
		int nResult = 0;

		if (pBuffer != null && nLen > SEEBFileHeader.GetFileHeaderLen()) {
			if (cHeader == null) {
				cHeader = new SEEBFileHeader();
			}
			cHeader.ReadIndex(pBuffer, 0, SEEBFileHeader.GetFileHeaderLen());
			if (cHeader.nFileIdentifier == SEEBFileBook.FILE_IDENTIFIER && cHeader.nIndexDataCount > 0 && cHeader.nIndexDataLen > 0) {
				nResult = 1;
			}
		}

		return nResult;
	}

	//根据pBuffer的seeb数据创建索引列表对象
	public int ParserSEEBIndex(byte[] pBuffer, int nLen, boolean bHaveHeader) {
		// With bHaveHeader the buffer must hold header plus index: with a 64-byte header and a
		// 200-byte index, nLen must be at least 264, or at least 200 without the header. Returns
		// the number of entries parsed.
		int nResult = 0;

		if (cHeader != null && pBuffer != null && nLen >= (bHaveHeader ? SEEBFileHeader.GetFileHeaderLen() : 0) + cHeader.nIndexDataLen) {
			if (bHaveHeader) {
				byte[] pIndexData = new byte[cHeader.nIndexDataLen];
				if (pIndexData != null) {
					// Copies the index block out from behind the header, so parsing below always
					// starts at position 0.
					System.arraycopy(pBuffer, SEEBFileHeader.GetFileHeaderLen(), pIndexData, 0, cHeader.nIndexDataLen);
					pBuffer = pIndexData;
					nLen = cHeader.nIndexDataLen;
				}
			}
			if (pBuffer != null) {
				if (cIndexArrays == null) {
					cIndexArrays = new ArrayList(cHeader.nIndexDataCount);
				} else {
					cIndexArrays.clear();
				}

				if (cIndexArrays != null) {
					int nIndexDataLen = nLen;
					byte[] pIndexData = pBuffer;
					int nCompressType = cHeader.nIndexDataCompress;

					try {
						switch (nCompressType) {
						case SEEBCompressType_None:
							break;
						case SEEBCompressType_Gzip:
							pIndexData = Compress.unGZip(pBuffer);
							nIndexDataLen = pIndexData.length;
							break;
						default:
							break;
						}
					} catch (Exception e) {

					}

					// A null result from unGZip leaves the list empty and returns 0.
					if (pIndexData != null) {
						int nIndexDataPos = 0;
						int nFileIndexLen = SEEBFileIndex.GetFileIndexLen();
						for (int i = 0; i < cHeader.nIndexDataCount; i++) {
							SEEBFileIndex pFileIndex = new SEEBFileIndex();
							if (pFileIndex != null) {
								int nFileIndexDataLen = pFileIndex.ReadIndex(pIndexData, nIndexDataPos, nIndexDataLen);

								nIndexDataPos += nFileIndexLen + nFileIndexDataLen;

								cIndexArrays.add(pFileIndex);
							}
						}
						nResult = cIndexArrays.size();
					}
				}
			}
		}

		return nResult;
	}

	//解压pIndexArrays对应的索引pIndexData到pszDeCompressPath的路径下
	public int DecompressFileIndex(SEEBFileIndex pIndexArrays, byte[] pIndexData, int nLen, String pszDeCompressPath) {
		// pIndexData holds only this index's payload bytes, starting at its first item's offset.
		// pszDeCompressPath is prefixed directly onto item names, so it needs a trailing '/' for
		// the names to land inside it. Returns 1 only when no decompression or write throws; a
		// failure returns 0 at once and keeps the files already written.
		int nResult = 0;

		if (pIndexArrays != null && pIndexArrays.cItemArrays.size() > 0 && pIndexData != null && nLen > 0) {
			FileOutputStream cFileOut = null;
			int j = 0;

			int nPos = 0;
			// Item offsets are absolute within the data area; subtracting the first item's offset
			// rebases them onto the slice. With a first offset of 5000, an item at 5300 with
			// length 100 copies slice bytes 300 to 399.
			int nStartOffset = pIndexArrays.cItemArrays.get(0).nItemFileDataOffset;
			for (j = 0; j < pIndexArrays.cItemArrays.size(); j++) {
				SEEBFileIndexItem pFileIndexItem = pIndexArrays.cItemArrays.get(j);
				if (pFileIndexItem.pItemFileName == null || pFileIndexItem.nItemFileDataLen <= 0) {
					continue;
				}

				String pszUnCompressFilePath = pszDeCompressPath + pFileIndexItem.pItemFileName;
				if (!IsInFolder(pszUnCompressFilePath, pszDeCompressPath))
					continue;
				//创建文件目录
				String pszUnCompressPath = pszUnCompressFilePath.substring(0, pszUnCompressFilePath.lastIndexOf("/"));
				File pUnCompressPath = new File(pszUnCompressPath);
				if (pUnCompressPath == null) {
					continue;
				}
				boolean bExist = pUnCompressPath.exists();
				if (!bExist) {
					bExist = pUnCompressPath.mkdirs();
				}
				if (!bExist)
					continue;

				int nFileDataLen = pFileIndexItem.nItemFileDataLen;
				byte[] pFileData = new byte[nFileDataLen];
				if (pFileData == null)
					continue;

				nPos = pFileIndexItem.nItemFileDataOffset - nStartOffset;
				// A slice too short for the item range makes arraycopy throw out of this method.
				System.arraycopy(pIndexData, nPos, pFileData, 0, nFileDataLen);

				try {
					switch (pFileIndexItem.nCompress) {
					case SEEBCompressType_None:
						break;
					case SEEBCompressType_Gzip:
						pFileData = Compress.unGZip(pFileData);
						nFileDataLen = pFileData.length;
						break;
					default:
						break;
					}
				} catch (Exception e) {
					return nResult;
				}

				if (pFileIndexItem.nEncrypt > 0) {
					//加密数据暂不处理
				}

				if (pFileData == null || nFileDataLen <= 0)
					continue;

				File pUnCompressFile = new File(pszUnCompressFilePath);
				if (pUnCompressFile != null) {
					try {
						cFileOut = new FileOutputStream(pUnCompressFile);
						cFileOut.write(pFileData);
						cFileOut.close();
						cFileOut = null;
					} catch (Exception e) {
						try {
							if (cFileOut != null) {
								cFileOut.close();
							}
						} catch (Exception eClose) {
						}
						cFileOut = null;
						return nResult;
					}
				}
			}
			nResult = 1;
		}

		return nResult;
	}

	//pszPath是否在pszFolder目录之内
	private static boolean IsInFolder(String pszPath, String pszFolder) {
		try {
			// Canonical paths resolve ".." and symbolic links. The appended separator stops
			// "/a/bookX" from counting as inside "/a/book", and the folder itself also does not
			// count.
			return new File(pszPath).getCanonicalPath().startsWith(new File(pszFolder).getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	//获取当前seeb文件的头索引信息的长度，没有头信息时返回0
	public int GetSEEBHeaderLen() {
		// Header length plus stored index length, which is the byte offset where the payload area
		// begins.
		int nHeaderLen = 0;
		if (cHeader != null) {
			nHeaderLen = SEEBFileHeader.GetFileHeaderLen() + cHeader.nIndexDataLen;
		}
		return nHeaderLen;
	}

	/**
	 * A null path returns the first catalog index. Otherwise it returns the first chapter index
	 * whose first item name starts with the path, ignoring case, so "ch01" matches
	 * "Ch01/page.html". Returns null when nothing matches.
	 */
	public SEEBFileIndex GetSEEBIndex(String pszChapterPath) {
		if (cIndexArrays != null) {
			int nCount = cIndexArrays.size();
			if (nCount > 0) {
				for (int i = 0; i < nCount; i++) {
					SEEBFileIndex pFileIndex = cIndexArrays.get(i);
					if (pFileIndex.cItemArrays == null)
						continue;
					switch (pFileIndex.nIndexType) {
					case SEEBIndexType_Catalog:
						if (pszChapterPath == null)
							return pFileIndex;
						break;
					case SEEBIndexType_Chapter:
						if (pszChapterPath != null && pFileIndex.cItemArrays.size() > 0) {
							SEEBFileIndexItem pFileIndexItem = pFileIndex.cItemArrays.get(0);
							if (pFileIndexItem.pItemFileName != null && pFileIndexItem.nItemFileDataLen > 0) {
								// regionMatches fails when the item name is shorter than the path,
								// so a longer path never matches a shorter name.
								if( pFileIndexItem.pItemFileName.regionMatches(true, 0, pszChapterPath, 0, pszChapterPath.length()) )
									return pFileIndex;
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}

		return null;
	}

	//把pszSourcePath文件目录信息转化为二进制SEEB文件pszSEEBFilePath，billingID为计费号，bCompressData - 是否压缩索引信息中的数据
	public int CreateSEEBFile(String pszSEEBFilePath, String pszSourcePath, String billingID, boolean bCompressData) {
		// pszSourcePath is concatenated directly with the folder names, so it needs a trailing
		// separator.
		int nResult = 0;
		ArrayList<SEEBFileIndex> pSEEBIndexArrays = new ArrayList();
		if (pSEEBIndexArrays == null)
			return nResult;
		int nPos = 0;
		int j = 0;
		SEEBFileName cCatalogFileNameArrays = new SEEBFileName();
		if (cCatalogFileNameArrays != null) {
			//得到第一级目录文件名列表
			GetFileName(pszSourcePath + SEEBFileBook.CATALOG_DIRNAME + "/", cCatalogFileNameArrays.cFileNameArrays, null, 1);

			//设置索引目录信息
			if (cCatalogFileNameArrays.cFileNameArrays != null && cCatalogFileNameArrays.cFileNameArrays.size() > 0) {
				SEEBFileIndex pFileIndex = new SEEBFileIndex();
				if (pFileIndex != null) {
					pSEEBIndexArrays.add(pFileIndex);

					pFileIndex.nIndexType = SEEBIndexType_Catalog;
					pFileIndex.nIndexID = nPos;
					nPos++;

					// Item names are stored relative to META-INF/, because SetSEEBIndexData strips
					// that prefix from each full path.
					SetSEEBIndexData(cCatalogFileNameArrays.cFileNameArrays.get(0).cChildFileNameArrays, pszSourcePath + SEEBFileBook.CATALOG_DIRNAME, pFileIndex);
				}
			}
		}

		SEEBFileName cChapterFileNameArrays = new SEEBFileName();
		if (cChapterFileNameArrays != null) {
			//得到第一级目录文件名列表
			GetFileName(pszSourcePath + SEEBFileBook.CHAPTER_DIRNAME + "/", cChapterFileNameArrays.cFileNameArrays, null, 2);

			//设置索引数据
			if (cChapterFileNameArrays.cFileNameArrays != null && cChapterFileNameArrays.cFileNameArrays.size() > 0) {
				for (int i = 0; i < cChapterFileNameArrays.cFileNameArrays.size(); i++) {
					SEEBFileIndex pFileIndex = new SEEBFileIndex();
					if (pFileIndex != null) {
						pSEEBIndexArrays.add(pFileIndex);

						pFileIndex.nIndexType = SEEBIndexType_Chapter;
						pFileIndex.nIndexID = nPos;
						nPos++;

						SetSEEBIndexData(cChapterFileNameArrays.cFileNameArrays.get(i).cChildFileNameArrays, pszSourcePath + SEEBFileBook.CHAPTER_DIRNAME, pFileIndex);
					}
				}
			}
		}

		SEEBFileHeader pFileHeader = new SEEBFileHeader();//SEEB文件头索引信息
		if (pFileHeader != null) {
			pFileHeader.InitHeader();
			pFileHeader.strBillingID = billingID;//计费号

			pFileHeader.nIndexDataCount = pSEEBIndexArrays.size();
			if (pFileHeader.nIndexDataCount > 0) {
				int i = 0;
				// The header index length adds, for each entry, its fixed part plus its item
				// bytes, on top of the value set by InitHeader.
				for (i = 0; i < pFileHeader.nIndexDataCount; i++) {
					int nIndexDataLen = pFileHeader.nIndexDataLen;
					int nFileIndexLen = SEEBFileIndex.GetFileIndexLen();
					pFileHeader.nIndexDataLen = nIndexDataLen + nFileIndexLen + pSEEBIndexArrays.get(i).nIndexDataLen;
				}

				int nDataOffset = 0;
				// Offsets run continuously across all indexes in write order: item lengths 100 and
				// 250 give offsets 0 and 100, and the next item starts at 350. Gzipped items count
				// their compressed length.
				for (i = 0; i < pFileHeader.nIndexDataCount; i++) {
					SEEBFileIndex pFileIndex = pSEEBIndexArrays.get(i);
					for (j = 0; j < pFileIndex.nIndexFileCount; j++) {
						SEEBFileIndexItem pFileIndexItem = pFileIndex.cItemArrays.get(j);
						pFileIndexItem.nItemFileDataOffset = nDataOffset;
						nDataOffset += pFileIndexItem.nItemFileDataLen;
					}
				}

				// Total size of header, uncompressed index and payloads; it is reduced below if
				// index compression succeeds.
				pFileHeader.nFileSize = SEEBFileHeader.GetFileHeaderLen() + pFileHeader.nIndexDataLen + nDataOffset;

				if (bCompressData) {
					pFileHeader.nIndexDataCompress = SEEBCompressType_Gzip;
				}
			}

			//附带索引文件目录数据
			// 1.创建SEEB普通输出文件
			switch (pFileHeader.nIndexDataCompress) {
			case SEEBCompressType_None:
				break;
			// When compressing, the uncompressed index entries are first written to the target
			// path as scratch, then read back and gzipped in step 2; step 3 then overwrites the
			// file.
			case SEEBCompressType_Gzip: {
				//将索引信息数据写入文件
				FileOutputStream cFileOut = null;
				try {
					cFileOut = new FileOutputStream(pszSEEBFilePath);
					for (int i = 0; i < pFileHeader.nIndexDataCount; i++) {
						SEEBFileIndex pFileIndex = pSEEBIndexArrays.get(i);
						pFileIndex.WriteIndex(cFileOut);
					}
					cFileOut.close();
					cFileOut = null;
				} catch (Exception e) {
					try {
						if (cFileOut != null) {
							cFileOut.close();
						}
					} catch (Exception eClose) {
					}
					cFileOut = null;
				}
			}
				break;
			default:
				break;
			}

			//2。如果使用压缩则需要先压缩索引数据
			byte[] pCompressData = null;
			if (pFileHeader.nIndexDataCompress == SEEBCompressType_Gzip) {
				// The header falls back to uncompressed unless reading back and gzipping both
				// succeed. On failure, step 3 writes the entries uncompressed.
				pFileHeader.nIndexDataCompress = SEEBCompressType_None;//不压缩,先获得未压缩前的数据

				FileInputStream cFileIn = null;
				try {
					cFileIn = new FileInputStream(pszSEEBFilePath);
					byte[] pUnCompressData = new byte[pFileHeader.nIndexDataLen];
					int nLen = cFileIn.read(pUnCompressData);
					if (nLen == pFileHeader.nIndexDataLen) {
						byte[] pTempZipData = Compress.gZip(pUnCompressData);
						if (pTempZipData != null) {
							// The file size shrinks by the bytes saved: an index of 1000 bytes
							// that compresses to 300 cuts nFileSize by 700.
							pFileHeader.nFileSize = pFileHeader.nFileSize - (pFileHeader.nIndexDataLen - pTempZipData.length);
							pFileHeader.nIndexDataLen = pTempZipData.length;

							pFileHeader.nIndexDataCompress = SEEBCompressType_Gzip;
							pCompressData = pTempZipData;
						}
					}
					cFileIn.close();
					cFileIn = null;
				} catch (Exception e) {
					try {
						if (cFileIn != null) {
							cFileIn.close();
						}
					} catch (Exception eClose) {
					}
					cFileIn = null;
				}
			}

			// 3.创建SEEB输出文件
			FileOutputStream cFileOut = null;
			try {
				// The write order of header, index block and then payloads must match the offsets
				// computed above.
				cFileOut = new FileOutputStream(pszSEEBFilePath);
				//写入seeb文件头数据
				pFileHeader.WriteHeader(cFileOut);
				//写入seeb索引数据
				if (pCompressData != null) {
					cFileOut.write(pCompressData);
				} else {
					for (int i = 0; i < pFileHeader.nIndexDataCount; i++) {
						SEEBFileIndex pFileIndex = pSEEBIndexArrays.get(i);
						pFileIndex.WriteIndex(cFileOut);
					}
				}
				//写入数据
				for (int i = 0; i < pFileHeader.nIndexDataCount; i++) {
					SEEBFileIndex pFileIndex = pSEEBIndexArrays.get(i);
					// Payloads are written index by index in the same order used to assign
					// nItemFileDataOffset.
					pFileIndex.WriteIndexFileData(cFileOut);
				}

				cFileOut.close();
				cFileOut = null;
			} catch (Exception e) {
				try {
					if (cFileOut != null) {
						cFileOut.close();
					}
				} catch (Exception eClose) {
				}
				cFileOut = null;
			}
		}

		return nResult;
	}

	//根据文件全路径名称列表设置pFileIndex的索引项数据
	private int SetSEEBIndexData(ArrayList<String> pChildFileNameArrays, String pszSourcePath, SEEBFileIndex pFileIndex) {
		// Expects full paths that begin with pszSourcePath + "/". That prefix is cut off, so
		// "/src/OEBPS/" + "c1/a.html" is stored as "c1/a.html".
		int nResult = 0;

		if (pChildFileNameArrays == null || pszSourcePath == null || pFileIndex == null) {
			return nResult;
		}

		int nPos = 0;
		pFileIndex.strFilePath = pszSourcePath + "/";
		int nPreLen = pFileIndex.strFilePath.length();
		for (nPos = 0; nPos < pChildFileNameArrays.size(); nPos++) {
			SEEBFileIndexItem pFileIndexItem = new SEEBFileIndexItem();
			if (pFileIndexItem == null) {
				continue;
			}

			if (pFileIndex.cItemArrays == null) {
				pFileIndex.cItemArrays = new ArrayList();
			}

			if (pFileIndex.cItemArrays != null) {
				pFileIndex.cItemArrays.add(pFileIndexItem);
			}
			pFileIndex.nIndexFileCount++;

			// ID and name length are narrowed to short, so values above 32767 wrap.
			pFileIndexItem.nItemID = (short) nPos;
			pFileIndexItem.nItemFileNameLen = (short) (pChildFileNameArrays.get(nPos).length() - nPreLen);
			pFileIndexItem.pItemFileName = pChildFileNameArrays.get(nPos).substring(nPreLen);
			pFileIndexItem.nItemDataLen = (short) (SEEBFileIndexItem.GetFileIndexItemLen() + pFileIndexItem.nItemFileNameLen);
			// The compression type is chosen from the item's name; the result is only kept as gzip
			// below if compressing the file succeeds.
			pFileIndexItem.nCompress = (byte) SEEBFileIndexItem.SEEBFileIndexItemCompress(pFileIndexItem.pItemFileName);

			int nFileDataLen = 0;
			File fs = new File(pChildFileNameArrays.get(nPos));
			if (fs != null) {
				nFileDataLen = (int) fs.length();
			}
			//判断是否压缩
			switch (pFileIndexItem.nCompress) {
			case SEEBCompressType_None://不压缩
				pFileIndexItem.nCompress = SEEBCompressType_None;
				break;
			case SEEBCompressType_Gzip: {
				// nCompress becomes gzip, and nFileDataLen becomes the compressed size, only when
				// the whole file was read and gzip returned data; otherwise the raw length and no
				// compression remain.
				pFileIndexItem.nCompress = SEEBCompressType_None;//将压缩类型置为none，获取到压缩后的数据才设置为压缩类型

				//压缩文件数据
				FileInputStream cFileIn = null;
				try {
					cFileIn = new FileInputStream(pChildFileNameArrays.get(nPos));
					byte[] pUnCompressData = new byte[nFileDataLen];
					int nLen = cFileIn.read(pUnCompressData);
					if (nLen == nFileDataLen) {
						byte[] pTempZipData = Compress.gZip(pUnCompressData);
						if (pTempZipData != null) {
							nFileDataLen = pTempZipData.length;
							pFileIndexItem.nCompress = SEEBCompressType_Gzip;
						}
					}
					cFileIn.close();
					cFileIn = null;
				} catch (Exception e) {
					try {
						if (cFileIn != null) {
							cFileIn.close();
						}
					} catch (Exception eClose) {
					}
					cFileIn = null;
				}
			}
				break;
			default:
				pFileIndexItem.nCompress = SEEBCompressType_None;//不压缩,设置为默认不压缩方式
				break;
			}
			if (pFileIndexItem.nEncrypt == 1) {
				//加密暂不处理
			}

			pFileIndexItem.nItemFileDataLen = nFileDataLen;

			// Each item adds its nItemDataLen (fixed item length plus name length) and
			// FILE_SHORT_LEN to the index length. A 9-character name with fixed length L adds L +
			// 9 + 2.
			pFileIndex.nIndexDataLen += pFileIndexItem.nItemDataLen + FILE_SHORT_LEN;
		}

		return 1;
	}

	/**
	 * Top-level result of GetFileName: one SEEBFileNameInfo per group of files.
	 */
	class SEEBFileName {
		public ArrayList<SEEBFileNameInfo> cFileNameArrays = null;//文件名列表

		SEEBFileName() {
			cFileNameArrays = new ArrayList();
		}
	}

	/**
	 * One group: the full paths of the files collected for a single index.
	 */
	class SEEBFileNameInfo {
		public String pFileName = null;
		public ArrayList<String> cChildFileNameArrays = null;//文件名列表

		SEEBFileNameInfo() {
			cChildFileNameArrays = new ArrayList();
		}
	}

	//获得pFilePathName路径下的所有文件的全路径名称列表
	public void GetFileName(String pFilePathName, ArrayList<SEEBFileNameInfo> pFileNameArrays, ArrayList<String> pChildFileNameArrays, int nDepth) {
		File fs = new File(pFilePathName);
		if (fs == null)
			return;

		File[] childs = fs.listFiles();
		if (childs == null)
			return;

		ArrayList<SEEBFileNameInfo> pTempFileNameArrays = pFileNameArrays;
		ArrayList<String> pTempChildFileNameArrays = pChildFileNameArrays;

		String name = "";
		String pTempFileName = "";//完整文件名称
		for (File child : childs) {
			name = child.getName();
			if (child.isDirectory()) {
				pTempFileName = pFilePathName + name + "/";
				// At depth 2, each top-level subfolder gets a new group, and the recursion passes
				// a null group list, so deeper folders fall to the else branch and append into
				// that same group.
				if (nDepth > 1 && pTempFileNameArrays != null) {//多级目录时每个子目录单独生成一个文件名列表
					SEEBFileNameInfo pFileNameInfo = new SEEBFileNameInfo();
					if (pFileNameInfo != null) {
						pTempFileNameArrays.add(pFileNameInfo);
						GetFileName(pTempFileName, null, pFileNameInfo.cChildFileNameArrays, nDepth);
					}
				} else {
					// Recurses into the folder and appends its files to the current file list.
					// Plain files found while that list is still null, such as top-level files at
					// depth 2, are not collected.
					GetFileName(pTempFileName, null, pChildFileNameArrays, nDepth);
				}
			} else {
				//只有一级目录则直接将文件添加到当前目录（特殊处理）
				if (nDepth == 1 && pTempChildFileNameArrays == null && pTempFileNameArrays != null) {
					SEEBFileNameInfo pFileNameInfo = new SEEBFileNameInfo();
					if (pFileNameInfo != null) {
						pTempFileNameArrays.add(pFileNameInfo);
						pTempChildFileNameArrays = pFileNameInfo.cChildFileNameArrays;
						// pChildFileNameArrays is updated too, so subfolders visited afterwards
						// recurse into this group.
						pChildFileNameArrays = pTempChildFileNameArrays;
					}
				}

				if (pTempChildFileNameArrays != null) {
					pTempFileName = pFilePathName + name;
					pTempChildFileNameArrays.add(pTempFileName);
				}
			}
		}
	}
}
