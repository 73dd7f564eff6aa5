// Stand-in for iText 5 (AGPL, not used): the members the app calls, handing the work to OpenPDF.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {
    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
