/*
 * Editable history row passed to addWorkItem; id above zero updates, otherwise inserts.
 */
package com.lanlarix.gestionale.data;

public class WorkItem {
    public long id;
    public String section = "";
    public String plate = "";
    public String title = "";
    public String notes = "";
    public String amount = "";
    public String status = "";
    public String createdAt = "";
}
