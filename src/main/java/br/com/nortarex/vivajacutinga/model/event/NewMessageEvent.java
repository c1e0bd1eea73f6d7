package br.com.nortarex.vivajacutinga.model.event;

/**
 * Class representing a new message notification event.
 *
 */

public class NewMessageEvent {
}
