package com.lanlarix.gestionale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlarix.gestionale.data.DatabaseHelper;
import com.lanlarix.gestionale.data.HistoryEntry;
import com.lanlarix.gestionale.data.Vehicle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DatabaseHelper database;

    @Before
    public void start() {
        // setup() drives the activity through onCreate and resume, so all three cards are built
        // and the daily check is armed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same database as the screen, so saves made through the UI can be read back here.
        database = new DatabaseHelper(activity);
    }

    @Test
    public void vehiclesAreSavedEditedAndDeleted() {
        ViewGroup card = card("Clienti e veicoli");
        type(card, "Targa", "AB123CD");
        type(card, "Cliente", "Rossi Mario");
        type(card, "Telefono", "3331112222");
        choose(card, "Marca", "Fiat");
        choose(card, "Modello", "Panda");
        choose(card, "Alimentazione", "GPL");
        type(card, "Telaio (VIN)", "ZFA31200000123456");
        type(card, "Revisione (gg/mm/aaaa o aaaa-mm-gg)", "2027-03-31");
        click(card, "Salva");

        Vehicle saved = database.getVehicles().get(0);
        assertEquals("Rossi Mario", saved.customerName);
        assertEquals("Fiat Panda GPL", saved.brand + " " + saved.model + " " + saved.fuel);
        assertEquals("ZFA31200000123456", saved.vin);
        assertEquals("2027-03-31", saved.revisionDate);
        assertTrue(saved.updatedAt.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // Clearing the plate and switching brand first means "Modifica" must restore both. The
        // Panda check proves the late brand listener keeps the model.
        type(card, "Targa", "");
        choose(card, "Marca", "Abarth");
        click(row(card, "AB123CD"), "Modifica");
        assertEquals("Panda", ((Spinner) field(card, "Modello")).getSelectedItem());
        type(card, "Cliente", "Rossi Maria");
        click(card, "Salva");
        List<Vehicle> vehicles = database.getVehicles();
        assertEquals(1, vehicles.size());
        assertEquals("Rossi Maria", vehicles.get(0).customerName);
        assertEquals("Panda", vehicles.get(0).model);

        // Saved straight to the database, so no row appears until Elimina refreshes the list.
        Vehicle other = new Vehicle();
        other.plate = "ZZ999ZZ";
        other.brand = "Trabant";
        database.saveVehicle(other);
        click(row(card, "AB123CD"), "Elimina");
        assertEquals(1, database.getVehicles().size());
        // The ZZ999ZZ row found below exists only because that refresh ran.
        assertNull(row(card, "AB123CD"));

        // A brand and fuel that the catalog lacks open as its catch-all "Altro".
        click(row(card, "ZZ999ZZ"), "Modifica");
        assertEquals("Altro Altro Altro", ((Spinner) field(card, "Marca")).getSelectedItem() + " "
                + ((Spinner) field(card, "Modello")).getSelectedItem() + " " + ((Spinner) field(card, "Alimentazione")).getSelectedItem());
    }

    @Test
    public void startArmsTheDailyCheckAndAsksToSendSms() {
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.SEND_SMS));
    }

    @Test
    public void emptyPlateSavesNothing() {
        ViewGroup card = card("Clienti e veicoli");
        type(card, "Cliente", "Rossi Mario");
        click(card, "Salva");
        assertTrue(database.getVehicles().isEmpty());
        assertEquals("Inserisci la targa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyNotesAndWorkItemsAreSavedEditedAndDeleted() {
        ViewGroup card = card("Storico e preventivi");
        type(card, "Sezione", "Tagliando");
        type(card, "Note", "Olio e filtri");
        click(card, "Salva nota");
        type(card, "Targa", "AB123CD");
        type(card, "Titolo", "Preventivo freni");
        type(card, "Importo (euro)", "180");
        type(card, "Stato", "APERTO");
        click(card, "Salva lavoro");
        database.addHistory("Gomme", "Cambio stagionale");

        assertEquals(2, database.getHistory("Tagliando").size());
        // Gomme is hidden for two reasons: the typed section filters it out, and it was added
        // without a refresh.
        assertNull(row(card, "Gomme"));
        // The note is the entry without a plate, because Targa was typed only after "Salva nota".
        HistoryEntry note = database.getHistory("Tagliando").stream().filter(e -> e.plate.isEmpty()).findFirst().get();
        assertEquals("Tagliando SALVATO Olio e filtri", note.title + " " + note.status + " " + note.notes);

        click(row(card, "Preventivo freni"), "Modifica");
        // Read after "Modifica" to hold the stored id and creation stamp that the edit must keep.
        HistoryEntry work = database.getHistory("Tagliando").stream().filter(e -> e.plate.equals("AB123CD")).findFirst().get();
        type(card, "Importo (euro)", "210");
        click(card, "Salva lavoro");
        List<HistoryEntry> entries = database.getHistory("Tagliando");
        assertEquals(2, entries.size());
        HistoryEntry edited = entries.stream().filter(e -> e.id == work.id).findFirst().get();
        assertEquals("210", edited.amount);
        assertEquals(work.createdAt, edited.createdAt);

        click(row(card, "Preventivo freni"), "Elimina");
        assertEquals(1, database.getHistory("Tagliando").size());
        // Clearing the section brings back every section, including Gomme.
        type(card, "Sezione", "");
        assertTrue(row(card, "Gomme") != null);
    }

    @Test
    public void plateLookupSettingsAreSavedAndReset() {
        ViewGroup card = card("Ricerca targa");
        String bundled = activity.getString(R.string.plate_api_endpoint);
        assertEquals(bundled, text(card, "Indirizzo del servizio"));
        // Nothing has been saved yet, so the bundled endpoint shows as not configured.
        assertTrue(find(card, v -> v instanceof TextView && "Ricerca targa non configurata".equals(((TextView) v).getText().toString())) != null);

        type(card, "Indirizzo del servizio", "https://targhe.officina.it/api");
        type(card, "Chiave API", "chiave-1");
        click(card, "Salva");
        assertEquals("https://targhe.officina.it/api", activity.getSharedPreferences("gestionale_demo_config", 0).getString("plate_endpoint", ""));
        assertEquals("chiave-1", text(card, "Chiave API"));
        assertTrue(find(card, v -> v instanceof TextView && "Ricerca targa configurata".equals(((TextView) v).getText().toString())) != null);

        // A stored placeholder falls back to the bundled endpoint.
        type(card, "Indirizzo del servizio", "https://prova.example.com/");
        click(card, "Salva");
        assertEquals(bundled, text(card, "Indirizzo del servizio"));

        type(card, "Indirizzo del servizio", "https://targhe.officina.it/api");
        click(card, "Salva");
        click(card, "Ripristina");
        assertEquals(bundled, text(card, "Indirizzo del servizio"));
        assertEquals(bundled, activity.getSharedPreferences("gestionale_demo_config", 0).getString("plate_endpoint", ""));
    }

    @Test
    public void historyIsExportedAsPdfOverSeveralPages() throws Exception {
        for (String plate : new String[]{"AB123CD", "EF456GH"}) {
            Vehicle vehicle = new Vehicle();
            vehicle.plate = plate;
            vehicle.customerName = "Cliente " + plate;
            database.saveVehicle(vehicle);
        }
        String longNote = "Sostituiti pastiglie e dischi anteriori, controllato il livello del liquido freni,"
                + " verificata la pressione degli pneumatici e la convergenza, consigliato il cambio delle spazzole.";
        database.addHistory("Tagliando", longNote);
        // The long note plus eight short entries are meant to push the export onto a second page.
        for (int i = 1; i <= 8; i++) {
            database.addHistory("Tagliando", "Intervento numero " + i);
        }
        ViewGroup card = card("Storico e preventivi");
        type(card, "Sezione", "Tagliando");
        click(card, "Esporta PDF");

        // The only route to the file is the path shown in the success toast.
        String path = ShadowToast.getTextOfLatestToast().replace("PDF salvato: ", "");
        assertTrue(path.endsWith("storico_tagliando.pdf"));
        try (PDDocument pdf = Loader.loadPDF(new File(path))) {
            PDFTextStripper stripper = new PDFTextStripper();
            String all = stripper.getText(pdf);
            stripper.setStartPage(2);
            String second = stripper.getText(pdf);
            assertTrue(all.contains("AB123CD - Cliente AB123CD") && all.contains("EF456GH - Cliente EF456GH"));
            assertTrue(all.contains("Intervento numero 1") && all.contains("Intervento numero 8"));
            // Every page after the first must repeat the shop header and carry "Continua".
            assertTrue(second.startsWith("GARAGE ESEMPIO") && second.contains("Continua"));
            for (String line : all.split("\\R")) {
                // Each extracted line must fit 86 characters, so the exporter has to wrap the long
                // note.
                assertTrue(line, line.length() <= 86);
            }
            // Whitespace is collapsed so the wrapped note reads as one string again.
            assertTrue(all.replaceAll("\\s+", " ").contains("Note: " + longNote));
        }
    }

    private ViewGroup card(String heading) {
        return (ViewGroup) find(activity.getWindow().getDecorView(), v -> v instanceof TextView && heading.equals(((TextView) v).getText().toString())).getParent();
    }

    /** The field that follows its label. */
    private View field(ViewGroup card, String label) {
        View labelView = find(card, v -> v instanceof TextView && !(v instanceof EditText) && label.equals(((TextView) v).getText().toString()));
        // Relies on the screen adding each field right after its label.
        return card.getChildAt(card.indexOfChild(labelView) + 1);
    }

    private void type(ViewGroup card, String label, String value) {
        ((EditText) field(card, label)).setText(value);
    }

    private String text(ViewGroup card, String label) {
        return ((EditText) field(card, label)).getText().toString();
    }

    private void choose(ViewGroup card, String label, String item) {
        Spinner spinner = (Spinner) field(card, label);
        // The loop does not stop at a match, so the last match wins; the assert below fails if
        // there was none.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Lets the posted onItemSelected run, so the brand listener refills models before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    private void click(ViewGroup root, String label) {
        find(root, v -> v instanceof Button && label.equals(((Button) v).getText().toString())).performClick();
        // Runs the posted work a click triggers, such as spinner callbacks, before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row whose text holds the given words, or null. */
    private ViewGroup row(ViewGroup card, String words) {
        View text = find(card, v -> v instanceof TextView && !(v instanceof EditText) && !(v instanceof Button)
                && ((TextView) v).getText().toString().contains(words) && ((ViewGroup) v.getParent()).getChildCount() == 3);
        return text == null ? null : (ViewGroup) text.getParent();
    }

    /**
     * Depth-first in child order, returning the first match.
     */
    private static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
