/*
 * Stand-in for the Azure notification hub client's registration (no registry here serves the
 * library): the id that the hub gave one registration.
 */
package com.microsoft.windowsazure.messaging;

public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
