/*
 * Builds a paginated A4 PDF report of vehicle records and history entries and saves it in the
 * app's documents folder. exportHistory lays out the report from top to bottom, passing a
 * PageState through writeLine and writeWrapped. That PageState holds the current page and baseline
 * y. Each call returns the state to use next, and callers must keep it because a page break
 * replaces it. Every line is drawn by writeLine, which opens a new page with the repeated header
 * once the baseline passes the bottom margin. One Paint is shared by all drawing, and each line
 * sets its own size and bold flag.
 */
package com.lanlarix.gestionale.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import com.lanlarix.gestionale.data.HistoryEntry;
import com.lanlarix.gestionale.data.Vehicle;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PdfExporter {
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 36;

    /**
     * Writes, in fixed order, the generation timestamp, a vehicle block only when vehicles is
     * non-empty, then the history section, which prints a placeholder line when entries is empty.
     * The file name depends only on the title, so exporting again with the same title overwrites
     * the earlier file.
     */
    public File exportHistory(Context context, String title, List<Vehicle> vehicles, List<HistoryEntry> entries) throws Exception {
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(24, 34, 48));
        paint.setTextSize(12);

        PageState state = newPage(document, paint, title);
        state = writeLine(document, state, paint, "Generato il " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(new Date()), true);
        state = writeLine(document, state, paint, "", false);

        if (!vehicles.isEmpty()) {
            state = writeLine(document, state, paint, "CLIENTI / VEICOLI", true);
            for (Vehicle vehicle : vehicles) {
                state = writeLine(document, state, paint, vehicle.plate + " - " + vehicle.customerName, true);
                state = writeLine(document, state, paint, "Telefono: " + clean(vehicle.phone) + " | Veicolo: " + clean(vehicle.brand) + " " + clean(vehicle.model), false);
                state = writeLine(document, state, paint, "Allestimento: " + clean(vehicle.trimLevel), false);
                state = writeLine(document, state, paint, "Cilindrata: " + clean(vehicle.engineDisplacement) + " cc | Potenza: " + clean(vehicle.powerKw) + " kW / " + clean(vehicle.powerCv) + " CV", false);
                state = writeLine(document, state, paint, "Cambio: " + clean(vehicle.transmission) + " | Trazione: " + clean(vehicle.traction) + " | Euro: " + clean(vehicle.euroClass), false);
                state = writeLine(document, state, paint, "Telaio: " + clean(vehicle.vin) + " | Motore: " + clean(vehicle.engineCode) + " | Colore: " + clean(vehicle.color), false);
                state = writeLine(document, state, paint, "Revisione: " + clean(vehicle.revisionDate), false);
            }
            state = writeLine(document, state, paint, "", false);
        }

        state = writeLine(document, state, paint, "STORICO / PREVENTIVI", true);
        if (entries.isEmpty()) {
            state = writeLine(document, state, paint, "Nessun elemento trovato.", false);
        }
        for (HistoryEntry entry : entries) {
            state = writeLine(document, state, paint, entry.section + " - " + clean(entry.title), true);
            state = writeLine(document, state, paint, "Targa: " + clean(entry.plate) + " | Stato: " + clean(entry.status) + " | Importo: euro " + clean(entry.amount), false);
            // Notes are the only free-length field, so they go through writeWrapped to be split
            // over several lines.
            state = writeWrapped(document, state, paint, "Note: " + clean(entry.notes));
            state = writeLine(document, state, paint, "Data: " + clean(entry.createdAt), false);
            state = writeLine(document, state, paint, "", false);
        }

        // The page still open from the last writeLine must be finished before writeTo. The finally
        // block closes the document even when the file cannot be opened or written.
        document.finishPage(state.page);
        File file = outputFile(context, safeName(title) + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } finally {
            document.close();
        }
        return file;
    }

    /**
     * Draws the fixed two-line header and puts the body baseline at 96. Continuation pages reuse
     * this method with the title "Continua".
     */
    private PageState newPage(PdfDocument document, Paint paint, String title) {
        // Pages are numbered from 1; the previous page is finished before the next one starts.
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, document.getPages().size() + 1).create();
        PdfDocument.Page page = document.startPage(info);
        Canvas canvas = page.getCanvas();
        paint.setTextSize(18);
        paint.setFakeBoldText(true);
        canvas.drawText("GARAGE ESEMPIO", MARGIN, 42, paint);
        paint.setTextSize(14);
        canvas.drawText(title, MARGIN, 66, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(12);
        return new PageState(page, 96);
    }

    /**
     * The overflow check runs before drawing. With PAGE_HEIGHT 842 and MARGIN 36, a line is drawn
     * only while y is at most 788. For example, normal 16-point lines starting at 96 fit up to y
     * 784, and the next line opens a continuation page.
     */
    private PageState writeLine(PdfDocument document, PageState state, Paint paint, String text, boolean bold) {
        int lineHeight = bold ? 20 : 16;
        if (state.y > PAGE_HEIGHT - MARGIN - 18) {
            document.finishPage(state.page);
            state = newPage(document, paint, "Continua");
        }
        paint.setFakeBoldText(bold);
        paint.setTextSize(bold ? 12.5f : 11.5f);
        state.page.getCanvas().drawText(text, MARGIN, state.y, paint);
        paint.setFakeBoldText(false);
        state.y += lineHeight;
        return state;
    }

    /**
     * Splits text into chunks of at most 86 characters, breaking at the last space at or before
     * index 86. If that space is missing or before index 20, it cuts hard at 86. E.g. a
     * 100-character note whose last such space is at index 80 prints 80 characters, then the
     * trimmed remaining 19.
     */
    private PageState writeWrapped(PdfDocument document, PageState state, Paint paint, String text) {
        int max = 86;
        String remaining = text == null ? "" : text;
        while (remaining.length() > max) {
            int cut = remaining.lastIndexOf(' ', max);
            if (cut < 20) {
                cut = max;
            }
            state = writeLine(document, state, paint, remaining.substring(0, cut), false);
            remaining = remaining.substring(cut).trim();
        }
        return writeLine(document, state, paint, remaining, false);
    }

    /**
     * Prefers the app-specific Documents folder on external storage and falls back to internal app
     * storage when that folder is unavailable.
     */
    private File outputFile(Context context, String name) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    /**
     * Turns each run of characters other than ASCII letters, digits, underscore and hyphen into
     * one underscore, then lowercases. E.g. "Storico AB 123" becomes "storico_ab_123".
     */
    private String safeName(String value) {
        return value.replaceAll("[^a-zA-Z0-9_-]+", "_").toLowerCase(Locale.ITALY);
    }

    /**
     * Prints "-" for a missing or empty field so that every label shows some value.
     */
    private String clean(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    /**
     * Mutable cursor shared by the writers: writeLine advances y in place and creates a new
     * instance only on a page break.
     */
    private static class PageState {
        final PdfDocument.Page page;
        int y;

        PageState(PdfDocument.Page page, int y) {
            this.page = page;
            this.y = y;
        }
    }
}
