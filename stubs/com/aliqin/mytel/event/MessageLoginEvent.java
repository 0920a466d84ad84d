/*
 * Stand-in for the one-key phone login SDK's login event (a sign-in service that can't be had
 * here): the phone number that a login gave.
 */
package com.aliqin.mytel.event;

public class MessageLoginEvent {

    private final String phoneNumber;

    public MessageLoginEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
