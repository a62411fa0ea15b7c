/*
 * Runs the garage register as a single scrolling screen, built in code as three cards: the
 * customer and vehicle form with its list, the history and work-item form with its list, and the
 * plate lookup settings. The save buttons read the trimmed form text, pass it to DatabaseHelper,
 * then rebuild the matching list from the database, so the lists always show stored rows rather
 * than form state. "Modifica" on a row copies that record back into the form. For history rows it
 * also sets editingId and editingCreatedAt, which the next "Salva lavoro" hands to addWorkItem and
 * then clears. The "Sezione" text filters both the history list and the PDF export.
 */
package com.lanlarix.gestionale;

import android.Manifest;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlarix.gestionale.config.AppConfig;
import com.lanlarix.gestionale.data.DatabaseHelper;
import com.lanlarix.gestionale.data.HistoryEntry;
import com.lanlarix.gestionale.data.Vehicle;
import com.lanlarix.gestionale.data.VehicleCatalog;
import com.lanlarix.gestionale.data.WorkItem;
import com.lanlarix.gestionale.pdf.PdfExporter;
import com.lanlarix.gestionale.reminders.RevisionScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The register's one scrolling screen: customers and vehicles, history and quotes, plate lookup
 * settings. R has no layouts, so the views are built here.
 */
public class MainActivity extends Activity {
    /**
     * Created in onCreate before any card is built, because the build methods query it straight
     * away to fill their lists.
     */
    private DatabaseHelper database;
    private AppConfig config;
    private LinearLayout content;

    /**
     * Vehicle form fields. buildVehicleCard assigns them, and saveVehicle and editVehicle copy
     * them one by one to and from a Vehicle.
     */
    private EditText plate, customerName, phone, trimLevel, engineDisplacement, powerKw, powerCv, transmission;
    private EditText traction, euroClass, vin, engineCode, color, registrationDate, revisionDate;
    private Spinner brand, model, fuel;
    private LinearLayout vehicleList;

    /**
     * History form fields. The section field also acts as the filter for the history list and the
     * PDF export.
     */
    private EditText section, historyPlate, title, notes, amount, status;
    private LinearLayout historyList;
    // The history entry opened with "Modifica"; 0 makes "Salva lavoro" add a new row.
    private long editingId;
    /**
     * Creation time of the entry being edited. It is sent back with editingId so addWorkItem
     * receives the original time rather than a new one.
     */
    private String editingCreatedAt = "";

    /**
     * These are reloaded from config after every save or reset, so they show what config returns
     * rather than what was typed.
     */
    private EditText endpoint, apiKey;
    private TextView configStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseHelper(this);
        config = new AppConfig(this);
        // Runs on every activity creation. The boot broadcast, checked in RevisionReminderTest,
        // arms the same daily check.
        RevisionScheduler.scheduleDailyCheck(this);
        // From API 33 (TIRAMISU) onwards, posting notifications is a runtime permission, so it is
        // requested only there. SMS sending needs SEND_SMS on every release. 1 is the request
        // code.
        requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS}
                : new String[]{Manifest.permission.SEND_SMS}, 1);

        // Every card() call appends to content, so content must exist before the build methods
        // run. The ScrollView lets the stacked cards run past the screen height.
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundResource(R.color.lanlarix_bg);
        scroll.addView(content);
        setContentView(scroll);

        LinearLayout header = new LinearLayout(this);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        header.addView(logo);
        TextView shop = text(header, "  GARAGE ESEMPIO");
        shop.setTextSize(22);
        shop.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(header);

        // This call order sets the order of the cards from top to bottom.
        buildVehicleCard();
        buildHistoryCard();
        buildSettingsCard();
    }

    private void buildVehicleCard() {
        LinearLayout card = card("Clienti e veicoli");
        plate = input(card, "Targa");
        customerName = input(card, "Cliente");
        phone = input(card, "Telefono");
        brand = spinner(card, "Marca", VehicleCatalog.brands());
        // Starts with the models of whichever brand the spinner shows first, because no brand has
        // been chosen yet.
        model = spinner(card, "Modello", VehicleCatalog.modelsFor((String) brand.getSelectedItem()));
        fuel = spinner(card, "Alimentazione", VehicleCatalog.fuels());
        // Passing the model currently shown means that refilling the list for an unchanged brand
        // keeps that model selected. This includes refills that follow a selection made in code,
        // as in editVehicle.
        brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setModels((String) brand.getSelectedItem(), (String) model.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        trimLevel = input(card, "Allestimento");
        engineDisplacement = input(card, "Cilindrata (cc)");
        powerKw = input(card, "Potenza kW");
        powerCv = input(card, "Potenza CV");
        transmission = input(card, "Cambio");
        traction = input(card, "Trazione");
        euroClass = input(card, "Classe Euro");
        vin = input(card, "Telaio (VIN)");
        engineCode = input(card, "Codice motore");
        color = input(card, "Colore");
        registrationDate = input(card, "Immatricolazione (gg/mm/aaaa o aaaa-mm-gg)");
        revisionDate = input(card, "Revisione (gg/mm/aaaa o aaaa-mm-gg)");
        button(card, "Salva", v -> saveVehicle());
        vehicleList = list(card);
        refreshVehicles();
    }

    /**
     * Only the plate is required. Every other field is stored as typed, even when empty, and the
     * spinners store their selected text, which can be "Altro". After saving, the list is rebuilt
     * so the row appears.
     */
    private void saveVehicle() {
        Vehicle vehicle = new Vehicle();
        vehicle.plate = value(plate);
        // value() trims, so a plate of only spaces counts as empty and nothing is saved.
        if (vehicle.plate.isEmpty()) {
            Toast.makeText(this, "Inserisci la targa", Toast.LENGTH_SHORT).show();
            return;
        }
        vehicle.customerName = value(customerName);
        vehicle.phone = value(phone);
        vehicle.brand = (String) brand.getSelectedItem();
        vehicle.model = (String) model.getSelectedItem();
        vehicle.fuel = (String) fuel.getSelectedItem();
        vehicle.trimLevel = value(trimLevel);
        vehicle.engineDisplacement = value(engineDisplacement);
        vehicle.powerKw = value(powerKw);
        vehicle.powerCv = value(powerCv);
        vehicle.transmission = value(transmission);
        vehicle.traction = value(traction);
        vehicle.euroClass = value(euroClass);
        vehicle.vin = value(vin);
        vehicle.engineCode = value(engineCode);
        vehicle.color = value(color);
        vehicle.registrationDate = value(registrationDate);
        vehicle.revisionDate = value(revisionDate);
        // The timestamp is stamped as "yyyy-MM-dd HH:mm". Locale.ITALY fixes the digits and format
        // regardless of the device locale.
        vehicle.updatedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY).format(new Date());
        database.saveVehicle(vehicle);
        Toast.makeText(this, "Veicolo salvato", Toast.LENGTH_SHORT).show();
        refreshVehicles();
    }

    /**
     * Only fills the form; nothing is stored until "Salva" is pressed.
     */
    private void editVehicle(Vehicle vehicle) {
        plate.setText(vehicle.plate);
        customerName.setText(vehicle.customerName);
        phone.setText(vehicle.phone);
        select(brand, VehicleCatalog.brands(), vehicle.brand);
        // setModels is used here instead of select, because the model list must first be rebuilt
        // for the vehicle's brand. A model the catalog lacks falls back to the first model, not to
        // "Altro".
        setModels(vehicle.brand, vehicle.model);
        select(fuel, VehicleCatalog.fuels(), vehicle.fuel);
        trimLevel.setText(vehicle.trimLevel);
        engineDisplacement.setText(vehicle.engineDisplacement);
        powerKw.setText(vehicle.powerKw);
        powerCv.setText(vehicle.powerCv);
        transmission.setText(vehicle.transmission);
        traction.setText(vehicle.traction);
        euroClass.setText(vehicle.euroClass);
        vin.setText(vehicle.vin);
        engineCode.setText(vehicle.engineCode);
        color.setText(vehicle.color);
        registrationDate.setText(vehicle.registrationDate);
        revisionDate.setText(vehicle.revisionDate);
    }

    /** Selects the value, or for one the catalog lacks its catch-all "Altro", which comes last. */
    private void select(Spinner spinner, String[] items, String value) {
        // Example: items {"A", "B", "Altro"} with value "Z", or with null, gives index -1, so
        // index 2, the last item, is selected.
        int index = Arrays.asList(items).indexOf(value);
        spinner.setSelection(index >= 0 ? index : items.length - 1);
    }

    /** Fills the model list for a brand, keeping the given model selected when the brand has it. */
    private void setModels(String brandName, String selected) {
        String[] models = VehicleCatalog.modelsFor(brandName);
        model.setAdapter(adapter(models));
        // An unknown or null model gives indexOf -1, and Math.max turns that into 0, the first
        // model.
        model.setSelection(Math.max(0, Arrays.asList(models).indexOf(selected)));
    }

    /**
     * Rebuilds the list from scratch on every call. Each row's buttons capture that row's Vehicle,
     * so they act on the record as it was read.
     */
    private void refreshVehicles() {
        vehicleList.removeAllViews();
        for (Vehicle vehicle : database.getVehicles()) {
            LinearLayout row = row(vehicleList, vehicle.plate + " - " + vehicle.customerName + "\n"
                    + vehicle.brand + " " + vehicle.model + " | Revisione: " + vehicle.revisionDate);
            button(row, "Modifica", v -> editVehicle(vehicle));
            button(row, "Elimina", v -> {
                // Deletes by plate, then rebuilds the list so the row disappears.
                database.deleteVehicle(vehicle.plate);
                refreshVehicles();
            });
        }
    }

    private void buildHistoryCard() {
        LinearLayout card = card("Storico e preventivi");
        section = input(card, "Sezione");
        historyPlate = input(card, "Targa");
        title = input(card, "Titolo");
        notes = input(card, "Note");
        amount = input(card, "Importo (euro)");
        status = input(card, "Stato");
        // Stores only the section and notes. Plate, title, amount and status are ignored for a
        // note.
        button(card, "Salva nota", v -> {
            database.addHistory(value(section), value(notes));
            refreshHistory();
        });
        button(card, "Salva lavoro", v -> saveWorkItem());
        button(card, "Esporta PDF", v -> exportPdf());
        historyList = list(card);
        // Fires on every edit, including the setText in editHistory, and reloads the list for the
        // new section. historyList is created above, before the watcher, because refreshHistory
        // uses it.
        section.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshHistory();
            }
        });
        refreshHistory();
    }

    /**
     * Sends editingId, which is 0 for a new entry. Afterwards the editing state is reset, so the
     * next save adds a row unless "Modifica" is pressed again. The form text is left in place.
     */
    private void saveWorkItem() {
        WorkItem item = new WorkItem();
        item.id = editingId;
        item.createdAt = editingCreatedAt;
        item.section = value(section);
        item.plate = value(historyPlate);
        item.title = value(title);
        item.notes = value(notes);
        item.amount = value(amount);
        item.status = value(status);
        database.addWorkItem(item);
        editingId = 0;
        editingCreatedAt = "";
        refreshHistory();
    }

    /** Exports the vehicles and the history list as shown, for the section typed. */
    private void exportPdf() {
        // An empty section gives the title "Storico"; a section of "Tagliando" gives "Storico
        // Tagliando". Vehicles are exported unfiltered.
        String shown = value(section);
        try {
            File file = new PdfExporter().exportHistory(this, shown.isEmpty() ? "Storico" : "Storico " + shown,
                    database.getVehicles(), database.getHistory(shown));
            Toast.makeText(this, "PDF salvato: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "Esportazione non riuscita: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setting the section text triggers the watcher, so the list switches to this entry's section
     * while the form opens.
     */
    private void editHistory(HistoryEntry entry) {
        section.setText(entry.section);
        historyPlate.setText(entry.plate);
        title.setText(entry.title);
        notes.setText(entry.notes);
        amount.setText(entry.amount);
        status.setText(entry.status);
        editingId = entry.id;
        editingCreatedAt = entry.createdAt;
    }

    /**
     * Uses the same trimmed section text as the export, so the list matches what "Esporta PDF"
     * writes.
     */
    private void refreshHistory() {
        historyList.removeAllViews();
        for (HistoryEntry entry : database.getHistory(value(section))) {
            LinearLayout row = row(historyList, entry.section + " - " + entry.title + " (" + entry.createdAt + ")\n"
                    + "Targa: " + entry.plate + " | Stato: " + entry.status + " | Importo: euro " + entry.amount + "\n" + entry.notes);
            button(row, "Modifica", v -> editHistory(entry));
            button(row, "Elimina", v -> {
                // Deletes by id, then rebuilds the list.
                database.deleteHistory(entry.id);
                refreshHistory();
            });
        }
    }

    private void buildSettingsCard() {
        LinearLayout card = card("Ricerca targa");
        endpoint = input(card, "Indirizzo del servizio");
        apiKey = input(card, "Chiave API");
        configStatus = text(card, "");
        button(card, "Salva", v -> {
            // Saves, then refills the form and status line from config.
            config.save(value(endpoint), value(apiKey));
            fillSettings();
        });
        button(card, "Ripristina", v -> {
            // After the reset, fillSettings shows the endpoint that config now returns.
            config.resetPlateEndpoint();
            fillSettings();
        });
        fillSettings();
    }

    /**
     * The status text and its colour (green or red) both come from config.isConfigured(), not from
     * the field contents.
     */
    private void fillSettings() {
        endpoint.setText(config.getPlateEndpoint());
        apiKey.setText(config.getPlateApiKey());
        boolean configured = config.isConfigured();
        configStatus.setText(configured ? "Ricerca targa configurata" : "Ricerca targa non configurata");
        configStatus.setTextColor(getColor(configured ? R.color.lanlarix_green : R.color.lanlarix_red));
    }

    /**
     * Appends a vertical card to content with a 24 px top margin. The bold heading is always its
     * first child, and callers add their widgets below it.
     */
    private LinearLayout card(String heading) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_background);
        card.setPadding(32, 24, 32, 24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 24;
        content.addView(card, params);
        TextView label = text(card, heading);
        label.setTextSize(18);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(getColor(R.color.lanlarix_blue));
        return card;
    }

    private TextView text(LinearLayout parent, String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(getColor(R.color.lanlarix_text));
        parent.addView(view);
        return view;
    }

    /** A label followed by its field. */
    private EditText input(LinearLayout parent, String label) {
        text(parent, label);
        EditText input = new EditText(this);
        input.setBackgroundResource(R.drawable.input_background);
        input.setTextColor(getColor(R.color.lanlarix_text));
        input.setPadding(16, 12, 16, 12);
        parent.addView(input);
        return input;
    }

    private Spinner spinner(LinearLayout parent, String label, String[] items) {
        text(parent, label);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter(items));
        parent.addView(spinner);
        return spinner;
    }

    /**
     * Uses the platform's simple spinner layouts for both the closed spinner and its drop-down.
     */
    private ArrayAdapter<String> adapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The 12 px right margin spaces buttons placed side by side. In a row() they sit after the
     * summary text.
     */
    private void button(LinearLayout parent, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextColor(getColor(R.color.lanlarix_bg));
        button.setBackgroundResource(R.drawable.primary_button);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 12, 12, 0);
        parent.addView(button, params);
    }

    private LinearLayout list(LinearLayout parent) {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        parent.addView(list);
        return list;
    }

    /** A list row: the summary text, then its buttons beside it. */
    private LinearLayout row(LinearLayout list, String summary) {
        LinearLayout row = new LinearLayout(this);
        row.setPadding(0, 16, 0, 0);
        TextView text = text(row, summary);
        // Width 0 with weight 1 gives the text whatever width the buttons leave. Long summaries
        // then wrap instead of pushing the buttons out of the horizontal row.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        list.addView(row);
        return row;
    }

    /**
     * Trimmed, so " AB123CD " becomes "AB123CD". Every save and filter in this class goes through
     * it.
     */
    private String value(EditText field) {
        return field.getText().toString().trim();
    }
}
