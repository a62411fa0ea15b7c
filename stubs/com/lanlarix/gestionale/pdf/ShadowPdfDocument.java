package com.lanlarix.gestionale.pdf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PdfDocument's native renderer, which Robolectric lacks. PdfDocument's own code runs
 * unchanged: each page draws on a canvas that keeps its text (Robolectric's legacy canvas), and
 * writeTo hands every page's text, at the position it was drawn, to Apache PDFBox, which writes
 * the PDF. Sizes and styles of the text are not kept. Registered for every test in
 * robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument document;
    private final List<List<ShadowCanvas.TextHistoryEvent>> pageTexts = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // The real PdfDocument gets a native document handle here; this stub always returns 1.
        return 1;
    }

    /** The page's canvas needs a handle that the legacy canvas knows: a new canvas's own. */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.getField(new Canvas(), "mNativeCanvasWrapper");
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        ShadowCanvas canvas = Shadow.extract(page.getCanvas());
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i));
        }
        pageTexts.add(texts);
        reflector(PdfDocumentReflector.class, document).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long handle, OutputStream out, byte[] chunk) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pageTexts.size(); i++) {
                PdfDocument.PageInfo info = document.getPages().get(i);
                PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
                    for (ShadowCanvas.TextHistoryEvent text : pageTexts.get(i)) {
                        // Canvas y runs down from the top, PDF y up from the bottom.
                        content.beginText();
                        content.newLineAtOffset(text.x, info.getPageHeight() - text.y);
                        content.showText(text.text);
                        content.endText();
                    }
                }
            }
            pdf.save(out);
        }
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
