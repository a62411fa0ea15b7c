/*
 * Holder for one vehicles row, filled by DatabaseHelper.fromCursor and written by saveVehicle.
 * Every value is text, defaulting to an empty string.
 */
package com.lanlarix.gestionale.data;

public class Vehicle {
    /**
     * Set on reads only; saveVehicle ignores it and matches on plate.
     */
    public long id;
    public String plate = "";
    public String customerName = "";
    public String phone = "";
    public String brand = "";
    public String model = "";
    public String trimLevel = "";
    public String fuel = "";
    public String engineDisplacement = "";
    public String powerKw = "";
    public String powerCv = "";
    public String transmission = "";
    public String traction = "";
    public String euroClass = "";
    public String vin = "";
    public String engineCode = "";
    public String color = "";
    public String registrationDate = "";
    public String revisionDate = "";
    public String updatedAt = "";
}
