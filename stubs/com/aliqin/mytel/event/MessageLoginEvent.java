/*
 * Stand-in for the one-key phone login SDK's login event (a sign-in service that can't be had
 * here).
 */
package com.aliqin.mytel.event;

public class MessageLoginEvent {
}
