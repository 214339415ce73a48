/*
 * Packs a folder holding a META-INF ncx and one OEBPS chapter into a .seeb file with SEEBFileBook,
 * then opens it and looks the chapter up by path. It also gives the parser input cut short of the
 * header length and a chapter with one byte changed. A good open returns 1, and the cut and
 * changed inputs return 0.
 */
package com.iflytek.business.content.seebfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A SEEB book file made from a folder, opened and unpacked again. */
public class SEEBFileBookTest {
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so no book.seeb or
     * unpacked folder carries over between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String book() throws Exception {
        write("src/META-INF/book.ncx", "<ncx>第一章</ncx>");
        write("src/OEBPS/c1/text.txt", "第一章的正文");
        String seeb = new File(folder.getRoot(), "book.seeb").getPath();
        new SEEBFileBook().CreateSEEBFile(seeb, folder.getRoot() + "/src/", "billing", true);
        return seeb;
    }

    @Test
    public void aBookIsUnpackedAndItsChaptersFoundByPath() throws Exception {
        String seeb = book();
        SEEBFileBook book = new SEEBFileBook();
        // Opening book.seeb unpacks it into a sibling folder named book, where the next assertion
        // reads the chapter text.
        assertEquals(1, book.OpenSeebFile(seeb));
        assertEquals("第一章的正文", new String(Files.readAllBytes(new File(folder.getRoot(), "book/OEBPS/c1/text.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("c1/text.txt", book.GetSEEBIndex("c1").cItemArrays.get(0).pItemFileName);
        // A path longer than the chapter's item name is simply not that chapter.
        assertNull(book.GetSEEBIndex("c1/text.txt/more"));

        // An index that has not fully arrived yet parses to nothing.
        byte[] data = Files.readAllBytes(new File(seeb).toPath());
        SEEBFileBook partial = new SEEBFileBook();
        assertEquals(1, partial.ParserSEEBHeader(data, data.length));
        // The copy stops one byte before the header length; with a header length of 100, only
        // bytes 0 to 98 are passed.
        byte[] arrived = Arrays.copyOf(data, partial.GetSEEBHeaderLen() - 1);
        assertEquals(0, partial.ParserSEEBIndex(arrived, arrived.length, true));
    }

    @Test
    public void aDamagedChapterFailsTheUnpacking() throws Exception {
        String seeb = book();
        byte[] data = Files.readAllBytes(new File(seeb).toPath());
        SEEBFileBook parsed = new SEEBFileBook();
        parsed.ParserSEEBHeader(data, data.length);
        parsed.ParserSEEBIndex(data, data.length, true);
        SEEBFileIndex chapter = parsed.GetSEEBIndex("c1");
        // Item data offsets count from the end of the header, so the header length is added to
        // find the chapter's first byte in the file.
        int start = parsed.GetSEEBHeaderLen() + chapter.cItemArrays.get(0).nItemFileDataOffset;
        // Copying to the end of the file relies on this one chapter being the last data in it.
        byte[] chapterData = Arrays.copyOfRange(data, start, data.length);
        // The gzip trailer's length no longer matches the text.
        chapterData[chapterData.length - 1]++;
        assertEquals(0, parsed.DecompressFileIndex(chapter, chapterData, chapterData.length, folder.getRoot() + "/out/"));

        // Writing the changed byte back into the file makes OpenSeebFile meet the same damage on
        // its full open-and-unpack path.
        try (RandomAccessFile file = new RandomAccessFile(seeb, "rw")) {
            // data.length - 1 is the file's last byte, the same byte the copy changed at
            // chapterData.length - 1.
            file.seek(data.length - 1);
            file.write(chapterData[chapterData.length - 1]);
        }
        assertEquals(0, new SEEBFileBook().OpenSeebFile(seeb));
    }
}
