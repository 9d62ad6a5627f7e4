package handler;

/**
 * Answers yes or no for a string, e.g. whether an HTML tag name passes a filter.
 */
public interface BooleanHandler {
    boolean handle(String value);
}
