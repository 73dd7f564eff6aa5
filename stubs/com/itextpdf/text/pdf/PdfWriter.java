// Stand-in for iText 5 (AGPL, not used): the members the app calls, handing the work to OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    /**
     * Unlike iText, this returns a wrapper, not a DocWriter; the wrapped OpenPDF writer listens to
     * the document.
     */
    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public int getPageNumber() {
        return writer.getPageNumber();
    }

    public boolean isPageEmpty() {
        return writer.isPageEmpty();
    }
}
