package com.weldeno.utils;

/**
 * SIM card state and operator details, filled in by {@link DeviceUtil#getSimData} and sent as
 * the "sim" value of the init request.
 */
public class SimData {
    int simState = -1;
    String operator = "";
    String operatorName = "";
    String countryIso = "";
    int slotCount;

    SimData() {
    }

    /** The fields joined with "&"; any "&" inside a value is removed first. */
    public String getString() {
        return simState + "&" + clean(operator) + "&" + clean(operatorName) + "&" + clean(countryIso) + "&" + slotCount;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace("&", "");
    }
}
