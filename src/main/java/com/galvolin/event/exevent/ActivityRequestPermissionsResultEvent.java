package com.galvolin.event.exevent;

public class ActivityRequestPermissionsResultEvent {
    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public ActivityRequestPermissionsResultEvent(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
