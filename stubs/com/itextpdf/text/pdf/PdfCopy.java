// Stand-in for iText 5 (AGPL, not used): the members the app calls, handing the work to OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfCopy extends com.lowagie.text.pdf.PdfCopy {
    public PdfCopy(Document document, OutputStream os) throws DocumentException {
        super(document, os);
    }

    /** Appends every page of the reader's document. */
    public void addDocument(PdfReader reader) throws DocumentException, IOException {
        try {
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                addPage(getImportedPage(reader, page));
            }
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
