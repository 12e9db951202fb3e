/*
 * Holder for one installed-app record. All four strings are set once in the constructor and read
 * back through getters, and there are no setters.
 */
package com.DallaTor.GetSet;

/**
 * One row of the app_install table.
 */
public class DataBaseGETTERSEtter {
    String apid, type, app_package, d_status;

    public DataBaseGETTERSEtter(String apid, String type, String app_package, String d_status) {
        this.apid = apid;
        this.type = type;
        this.app_package = app_package;
        this.d_status = d_status;
    }

    public String getApid() {
        return apid;
    }

    public String get_package_name() {
        return app_package;
    }

    public String getD_status() {
        return d_status;
    }
}
