/*
 * Supplies fixed pick lists for vehicle forms: brand names with their model names, plus fuel
 * types. Brands live in an insertion-ordered map, so brands() returns them in the order the static
 * block adds them, with the catch-all Altro last. modelsFor never returns null: an unknown brand
 * gets a one-element Altro list. The arrays are built once at class load, apart from fuels(),
 * which builds a new array on each call.
 */
package com.lanlarix.gestionale.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class VehicleCatalog {
    /**
     * LinkedHashMap keeps insertion order, so the brand list comes out in the order written below;
     * a HashMap would scramble it. Keys are matched exactly and case-sensitively. The model arrays
     * stored here are handed out directly by modelsFor, so a caller that writes into one changes
     * what later calls see.
     */
    private static final Map<String, String[]> MODELS = new LinkedHashMap<>();

    static {
        // A model name can repeat under different brands, as 500 does under Abarth and Fiat;
        // lookups go by brand, so this causes no clash.
        MODELS.put("Abarth", new String[]{"500", "500C", "595", "695", "Punto Evo", "124 Spider"});
        MODELS.put("Alfa Romeo", new String[]{"MiTo", "Giulietta", "Giulia", "Stelvio", "Tonale", "Junior", "159", "Brera"});
        MODELS.put("Audi", new String[]{"A1", "A3", "A4", "A5", "A6", "A7", "A8", "Q2", "Q3", "Q4 e-tron", "Q5", "Q7", "Q8", "TT", "R8"});
        MODELS.put("BMW", new String[]{"Serie 1", "Serie 2", "Serie 3", "Serie 4", "Serie 5", "Serie 7", "X1", "X2", "X3", "X4", "X5", "X6", "i3", "i4", "iX1", "iX3"});
        MODELS.put("Citroen", new String[]{"C1", "C2", "C3", "C3 Aircross", "C4", "C4 Cactus", "C4 Picasso", "C5 Aircross", "C5 X", "Berlingo", "Jumpy", "Jumper"});
        MODELS.put("Cupra", new String[]{"Born", "Formentor", "Leon", "Ateca", "Tavascan"});
        MODELS.put("Dacia", new String[]{"Sandero", "Sandero Stepway", "Duster", "Jogger", "Logan", "Lodgy", "Dokker", "Spring"});
        MODELS.put("DR", new String[]{"DR 1.0", "DR 3.0", "DR 4.0", "DR 5.0", "DR 6.0", "DR 7.0"});
        MODELS.put("DS", new String[]{"DS 3", "DS 4", "DS 5", "DS 7", "DS 9"});
        MODELS.put("Evo", new String[]{"Evo 3", "Evo 4", "Evo 5", "Evo 6", "Evo 7"});
        MODELS.put("Fiat", new String[]{"500", "500C", "500e", "500L", "500X", "600", "Panda", "Grande Panda", "Punto", "Grande Punto", "Tipo", "Bravo", "Qubo", "Fiorino", "Doblo", "Scudo", "Talento", "Ducato"});
        MODELS.put("Ford", new String[]{"Ka", "Fiesta", "Focus", "Puma", "Kuga", "Mondeo", "EcoSport", "C-Max", "S-Max", "Galaxy", "Mustang", "Explorer", "Transit", "Transit Custom", "Tourneo"});
        MODELS.put("Honda", new String[]{"Jazz", "Civic", "HR-V", "ZR-V", "CR-V", "e", "Accord"});
        MODELS.put("Hyundai", new String[]{"i10", "i20", "i30", "Bayon", "Kona", "Tucson", "Santa Fe", "Ioniq", "Ioniq 5", "Ioniq 6", "ix20", "ix35"});
        MODELS.put("Jaguar", new String[]{"XE", "XF", "XJ", "E-Pace", "F-Pace", "I-Pace", "F-Type"});
        MODELS.put("Jeep", new String[]{"Renegade", "Compass", "Avenger", "Cherokee", "Grand Cherokee", "Wrangler"});
        MODELS.put("Kia", new String[]{"Picanto", "Rio", "Ceed", "ProCeed", "XCeed", "Stonic", "Sportage", "Niro", "Sorento", "EV3", "EV6", "EV9"});
        MODELS.put("Land Rover", new String[]{"Defender", "Discovery", "Discovery Sport", "Range Rover", "Range Rover Evoque", "Range Rover Sport", "Range Rover Velar"});
        MODELS.put("Lancia", new String[]{"Ypsilon", "Delta", "Musa", "Thema"});
        MODELS.put("Lexus", new String[]{"CT", "UX", "NX", "RX", "ES", "IS", "LBX", "RZ"});
        MODELS.put("Maserati", new String[]{"Ghibli", "Quattroporte", "Levante", "Grecale", "GranTurismo", "GranCabrio"});
        MODELS.put("Mazda", new String[]{"Mazda2", "Mazda3", "Mazda6", "CX-3", "CX-30", "CX-5", "CX-60", "MX-5", "MX-30"});
        MODELS.put("Mercedes-Benz", new String[]{"Classe A", "Classe B", "Classe C", "Classe E", "Classe S", "CLA", "CLS", "GLA", "GLB", "GLC", "GLE", "GLS", "EQA", "EQB", "EQC", "EQE", "EQS", "Citan", "Vito", "Sprinter"});
        MODELS.put("MG", new String[]{"MG3", "MG4", "MG5", "ZS", "HS", "EHS", "Marvel R"});
        MODELS.put("Mini", new String[]{"Cooper", "Clubman", "Countryman", "Cabrio"});
        MODELS.put("Mitsubishi", new String[]{"Space Star", "ASX", "Eclipse Cross", "Outlander", "L200", "Pajero"});
        MODELS.put("Nissan", new String[]{"Micra", "Juke", "Qashqai", "X-Trail", "Ariya", "Leaf", "Note", "NV200", "Townstar", "Primastar"});
        MODELS.put("Opel", new String[]{"Adam", "Corsa", "Astra", "Insignia", "Mokka", "Crossland", "Grandland", "Zafira", "Meriva", "Combo", "Vivaro", "Movano"});
        MODELS.put("Peugeot", new String[]{"107", "108", "206", "207", "208", "2008", "307", "308", "3008", "407", "508", "5008", "Rifter", "Partner", "Expert", "Boxer"});
        MODELS.put("Porsche", new String[]{"911", "718 Boxster", "718 Cayman", "Macan", "Cayenne", "Panamera", "Taycan"});
        MODELS.put("Renault", new String[]{"Clio", "Captur", "Megane", "Megane E-Tech", "Kadjar", "Austral", "Rafale", "Scenic", "Twingo", "Zoe", "Kangoo", "Trafic", "Master"});
        MODELS.put("Seat", new String[]{"Mii", "Ibiza", "Leon", "Arona", "Ateca", "Tarraco", "Alhambra"});
        MODELS.put("Skoda", new String[]{"Citigo", "Fabia", "Scala", "Octavia", "Superb", "Kamiq", "Karoq", "Kodiaq", "Enyaq"});
        MODELS.put("Smart", new String[]{"Fortwo", "Forfour", "#1", "#3"});
        MODELS.put("Subaru", new String[]{"Justy", "Impreza", "XV", "Crosstrek", "Forester", "Outback", "BRZ"});
        MODELS.put("Suzuki", new String[]{"Ignis", "Swift", "Baleno", "Vitara", "S-Cross", "Jimny", "Across", "Swace"});
        MODELS.put("Tesla", new String[]{"Model 3", "Model S", "Model X", "Model Y"});
        MODELS.put("Toyota", new String[]{"Aygo", "Aygo X", "Yaris", "Yaris Cross", "Corolla", "C-HR", "RAV4", "Prius", "Camry", "Land Cruiser", "Hilux", "Proace", "Proace City"});
        MODELS.put("Volkswagen", new String[]{"Up", "Polo", "Golf", "Passat", "Arteon", "T-Cross", "T-Roc", "Taigo", "Tiguan", "Touareg", "Touran", "ID.3", "ID.4", "ID.5", "Caddy", "Transporter", "Crafter"});
        MODELS.put("Volvo", new String[]{"V40", "V60", "V90", "XC40", "XC60", "XC90"});
        // Altro is both a brand and its only model, matching the fallback in modelsFor, so
        // choosing Altro or an unknown brand yields the same list.
        MODELS.put("Altro", new String[]{"Altro"});
    }

    /**
     * Copies the keys into a new array on each call: 41 names, Abarth first and Altro last, so
     * changing the returned array does not affect the map.
     */
    public static String[] brands() {
        return MODELS.keySet().toArray(new String[0]);
    }

    /**
     * Exact, case-sensitive lookup: Fiat gives its 18 models, while fiat, a misspelling or null
     * gives the single entry Altro, so a picker always has at least one choice.
     */
    public static String[] modelsFor(String brand) {
        String[] models = MODELS.get(brand);
        return models == null ? new String[]{"Altro"} : models;
    }

    public static String[] fuels() {
        // A new array on each call, in display order with Altro last, so callers may change it
        // freely.
        return new String[]{"Benzina", "Diesel", "GPL", "Metano", "Ibrida benzina", "Ibrida diesel", "Plug-in hybrid", "Elettrica", "Idrogeno", "Altro"};
    }
}
