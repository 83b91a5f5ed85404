package com.galvolin.utils;

public class IpAddressUtils {

    /**
     * True for a dotted IPv4 address such as 192.168.1.20: four decimal parts of 0 to 255. IPv6
     * text and host names are refused.
     */
    public static boolean isValidIpAddress(String address) {
        if (address == null) {
            return false;
        }
        // Limit -1 keeps empty parts, so "1.2.3." has four parts, one of them empty, and is
        // refused.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // At most three digits, so parseInt cannot overflow. Leading zeros pass, e.g. "010".
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
