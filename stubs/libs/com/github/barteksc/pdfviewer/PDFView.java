/*
 * Stand-in for PDFView of the PDF viewer library (com.github.barteksc.pdfviewer), which no
 * registry serves. Written for this project from the app's callers; the app only declares a
 * field of this type, so it is a plain View with the layout constructor.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
