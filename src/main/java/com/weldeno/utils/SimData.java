package com.weldeno.utils;

public class SimData {
    int simState = -1;
    String operator = "";
    String operatorName = "";
    String countryIso = "";
    int slotCount;

    SimData() {
    }

    public String getString() {
        return this.simState + "&" + SimData.clean(this.operator) + "&" + SimData.clean(this.operatorName) + "&" + SimData.clean(this.countryIso) + "&" + this.slotCount;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace("&", "");
    }
}
