/*
 * Immutable record of one past order as the orders screen builds it from the backend: the int
 * order id, plus the display name, status and order time, kept as the backend's strings.
 */
package com.zalvora.opengrocery.DataModels;

public class OrdersModel {

    private int oid;
    private String display_name, status, ordered_on;

    public OrdersModel(int oid, String display_name, String status, String ordered_on) {
        this.oid = oid;
        this.display_name = display_name;
        this.status = status;
        this.ordered_on = ordered_on;
    }

    public int getOid() { return oid; }
    public String getDisplay_name() { return display_name; }
    public String getStatus() { return status; }
    public String getOrdered_on() { return ordered_on; }
}
