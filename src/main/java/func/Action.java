/*
 * Function from one Object to another, used as the status event listener.
 */
package func;

/**
 * Takes one value and returns a result.
 */
public interface Action {
    Object apply(Object obj);
}
