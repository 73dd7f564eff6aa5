// Stand-in for iText 5 (AGPL, not used): the members the app calls, handing the work to OpenPDF.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }
}
