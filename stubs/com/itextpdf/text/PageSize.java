// Stand-in for iText 5 (AGPL, not used): the members the app calls, handing the work to OpenPDF.
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle LETTER = of(com.lowagie.text.PageSize.LETTER);
    public static final Rectangle A4 = of(com.lowagie.text.PageSize.A4);
    public static final Rectangle LEGAL = of(com.lowagie.text.PageSize.LEGAL);
    public static final Rectangle A3 = of(com.lowagie.text.PageSize.A3);
    public static final Rectangle A5 = of(com.lowagie.text.PageSize.A5);

    private static Rectangle of(com.lowagie.text.Rectangle size) {
        return new Rectangle(size.getWidth(), size.getHeight());
    }
}
