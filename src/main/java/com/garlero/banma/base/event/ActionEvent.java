package com.garlero.banma.base.event;

/**
 * An event posted on the default EventBus: its type and an optional message.
 */
public class ActionEvent<T> {

    private ActionType eventType;
    private T message;

    public ActionEvent(ActionType eventType) {
        this.eventType = eventType;
    }

    public ActionEvent(ActionType eventType, T message) {
        this.eventType = eventType;
        this.message = message;
    }

    public ActionType getEventType() {
        return eventType;
    }

    public T getMessage() {
        return message;
    }
}
