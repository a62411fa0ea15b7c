/*
 * Read-side copy of one history row; text fields default to empty, as getHistory maps nulls.
 */
package com.lanlarix.gestionale.data;

public class HistoryEntry {
    public long id;
    public String section = "";
    public String plate = "";
    public String title = "";
    public String notes = "";
    public String amount = "";
    public String status = "";
    public String createdAt = "";
}
