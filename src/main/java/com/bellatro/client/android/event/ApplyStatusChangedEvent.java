package com.bellatro.client.android.event;

/**
 * Posted on the EventBus after a group join application was agreed to or refused on the server.
 */
public class ApplyStatusChangedEvent {
}
